// Stand-in for Minecraft 1.21.1's ChatFormatting: the formatting codes the mod writes into its text.
package net.minecraft;

public enum ChatFormatting {
    GOLD('6'),
    BOLD('l'),
    RED('c'),
    LIGHT_PURPLE('d'),
    DARK_RED('4'),
    GREEN('a'),
    AQUA('b'),
    YELLOW('e'),
    BLUE('9'),
    GRAY('7');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    public static String stripFormatting(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
