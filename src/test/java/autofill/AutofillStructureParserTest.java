/*
 * Checks the structure parser, which walks an AssistStructure taken from a live activity. From it
 * the parser picks the username, password, new-password and focused ids, their values, a form hint
 * and, in compat mode, a web domain. Each test builds views into form with field and label and
 * then snapshots them with structure(), under the component com.example.shop. parseStructure
 * returns a ParseResult, parseStrict returns null when no credential field is found, and
 * parseOrReport returns AutofillTargets or passes a failure message to its callback. The last test
 * feeds FormFieldClassifier directly through AccessibilityFieldNode.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.text.InputType;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutofillStructureParserTest {
    /**
     * This is a text input with the password variation, which is how the password fields below are
     * marked.
     */
    private static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    private final AutofillStructureParser parser = AutofillStructureParser.instance;
    private Activity activity;
    private LinearLayout form;

    @Before
    public void setUp() {
        // setup() drives the activity through its lifecycle, so views added later are attached and
        // can take focus and autofill ids.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        form = new LinearLayout(activity);
        activity.setContentView(form);
    }

    /**
     * Views are added in call order, which is the order the parser meets them in the structure.
     */
    private EditText field(String hint, int inputType, String value) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setText(value);
        form.addView(field);
        return field;
    }

    /**
     * This is generic so a Button or a plain TextView can serve as a label. Its text and content
     * description are the signals the parser reads.
     */
    private <T extends TextView> T label(T view, String text, String description) {
        view.setText(text);
        view.setContentDescription(description);
        form.addView(view);
        return view;
    }

    private AssistStructure structure() {
        // A new snapshot is taken on each call, so views changed after an earlier parse are seen
        // by the next one.
        AssistStructure structure = new AssistStructure(activity, true, 0);
        structure.setActivityComponent(new ComponentName("com.example.shop", "com.example.shop.Login"));
        return structure;
    }

    @Test
    public void loginFormGivesUsernamePasswordAndFocus() {
        // The value is padded to show that usernameValue comes back trimmed.
        EditText email = field("Email", InputType.TYPE_CLASS_TEXT, " bob@example.com ");
        EditText password = field("Password", PASSWORD, "pw1");
        // Focus goes to the email field, so focusedId must match usernameId.
        email.requestFocus();
        ParseResult result = parser.parseStructure(structure(), false);
        assertEquals("com.example.shop", result.packageName());
        assertEquals(email.getAutofillId(), result.usernameId());
        assertEquals(password.getAutofillId(), result.passwordId());
        assertEquals(email.getAutofillId(), result.focusedId());
        assertEquals("bob@example.com", result.usernameValue());
        assertEquals("pw1", result.passwordValue());
        assertNull(result.newPasswordId());
        assertEquals(FormHint.LOGIN, result.formHint());
        assertTrue(result.isComplete());
    }

    @Test
    public void signUpFormGivesANewPassword() {
        EditText user = field("Username", InputType.TYPE_CLASS_TEXT, "");
        EditText newPassword = field("Create new password", PASSWORD, "n3w");
        // The "Sign up" button and the "Create new password" hint together make the password field
        // a new password. That is why passwordId is null below.
        label(new Button(activity), "Sign up", null);
        AutofillTargets targets = parser.parseOrReport(structure(), null, false);
        assertEquals(user.getAutofillId(), targets.usernameId());
        assertEquals(newPassword.getAutofillId(), targets.newPasswordId());
        assertEquals("n3w", targets.newPasswordValue());
        assertNull(targets.passwordId());
        // AutofillTargets carries the hint as the string "signup", while ParseResult uses the
        // FormHint enum.
        assertEquals("signup", targets.formHint());
    }

    @Test
    public void usernameFallbackIsAcceptedInCompatModeOnly() {
        // "Name" is not a username signal on its own, so it is taken only as the compat-mode
        // fallback.
        EditText name = field("Name", InputType.TYPE_CLASS_TEXT, "bob");
        EditText password = field("Password", PASSWORD, "pw");
        ParseResult compat = parser.parseStructure(structure(), true);
        assertEquals(name.getAutofillId(), compat.usernameId());
        assertEquals(password.getAutofillId(), compat.passwordId());
        ParseResult strict = parser.parseStructure(structure(), false);
        assertNull(strict.usernameId());
        // With a password field and no username, the strict parse labels the form a password step.
        assertEquals(FormHint.PASSWORD_STEP, strict.formHint());
    }

    @Test
    public void usernameFallbackSkipsPhoneAndCaptchaFields() {
        // A phone hint is not taken as the username fallback, even in compat mode.
        field("Phone", InputType.TYPE_CLASS_TEXT, "");
        field("Password", PASSWORD, "");
        assertNull(parser.parseStructure(structure(), true).usernameId());
    }

    @Test
    public void compatModeTakesTheWebDomainFromAnAddressBarUrl() {
        // The host is lower-cased and the path and query are dropped. The domain is taken only in
        // compat mode.
        label(new TextView(activity), "https://WWW.Example.com/login?next=1", null);
        field("Password", PASSWORD, "");
        assertEquals("www.example.com", parser.parseStructure(structure(), true).webDomain());
        assertNull(parser.parseStructure(structure(), false).webDomain());
    }

    @Test
    public void compatModeTakesABareHostOnlyFromAnAddressBar() {
        TextView bar = label(new TextView(activity), "192.168.001.010/admin", null);
        field("Password", PASSWORD, "");
        assertNull(parser.parseStructure(structure(), true).webDomain());
        bar.setContentDescription("Address bar");
        assertEquals("192.168.1.10", parser.parseStructure(structure(), true).webDomain());
    }

    @Test
    public void formWithoutCredentialFieldsIsReported() {
        field("Search", InputType.TYPE_CLASS_TEXT, "");
        // A lone search field gives no credential target, so the strict parse returns null.
        assertNull(parser.parseStrict(structure(), false));
        String[] message = new String[1];
        // The callback only captures the message; parseOrReport still returns null.
        assertNull(parser.parseOrReport(structure(), m -> {
            message[0] = m;
            return null;
        }, false));
        assertTrue(message[0].startsWith("parse failed package=com.example.shop"));
        // The count of 1 is the single editable search field.
        assertTrue(message[0].contains("editableCandidates=1"));
    }

    @Test
    public void accessibilityNodesAreClassifiedFromTheirSignals() {
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        info.setInputType(PASSWORD);
        info.setHintText("Confirm password");
        // A password input with a "Confirm password" hint is classified as a new password.
        // Changing the hint to "PIN" below makes it a plain password.
        assertEquals(FormFieldType.NEW_PASSWORD, FormFieldClassifier.classifyWithDefault(new AccessibilityFieldNode(info), "", 2, null));
        info.setHintText("PIN");
        assertEquals(FormFieldType.PASSWORD, FormFieldClassifier.classifyWithDefault(new AccessibilityFieldNode(info), "", 2, null));

        AccessibilityNodeInfo email = AccessibilityNodeInfo.obtain();
        email.setInputType(InputType.TYPE_CLASS_TEXT);
        // The "login_email" resource id alone is enough to make a plain text input a username.
        email.setViewIdResourceName("com.example:id/login_email");
        assertEquals(FormFieldType.USERNAME, FormFieldClassifier.classifyWithDefault(new AccessibilityFieldNode(email), "", 2, null));
        // Passing "first name" as the second argument turns the same node into UNKNOWN.
        assertEquals(FormFieldType.UNKNOWN, FormFieldClassifier.classify(new AccessibilityFieldNode(email), "first name"));
        // A node with no children gives null for index 0 rather than throwing.
        assertNull(new AccessibilityFieldNode(AccessibilityNodeInfo.obtain()).getChild(0));
    }
}
