package autofill;

/**
 * 表单字段类型，由 {@link FormFieldClassifier} 给出。
 */
public enum FormFieldType {
    NEW_PASSWORD,
    PASSWORD,
    USERNAME,
    UNKNOWN
}
