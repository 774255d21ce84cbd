package info.meltanix.core.essentials;

import java.util.Arrays;
import java.util.List;

public class LanguageEssentials
{
    // ISO 639 codes of the languages written right to left; "iw" and "ji" are Java's old codes.
    private static final List<String> RIGHT_TO_LEFT_LANGUAGES = Arrays.asList("ar", "fa", "he", "iw", "ur", "yi", "ji", "ps", "sd", "ug", "dv", "ku");

    public static boolean isRightToLeftLanguage(String language)
    {
        return language != null && RIGHT_TO_LEFT_LANGUAGES.contains(language.toLowerCase());
    }
}
