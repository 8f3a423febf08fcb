package autofill;

/**
 * Rule data for {@link PublicSuffixList}, one rule a line in the Public Suffix List's syntax:
 * plain, wildcard ({@code *.}) and exception ({@code !}) rules.
 */
public final class PublicSuffixData {

    public static String[] getRules() {
        return new String[]{
                "com\nnet\norg\nuk\nco.uk\njp\nblogspot.com\n*.kawasaki.jp\n!city.kawasaki.jp\n"
        };
    }
}
