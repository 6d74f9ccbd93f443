// The menus' shared state: the main menu's row count, the row picked on the pause menu and the language list.
public final class Menu
{
    public static final int itemCount = 6;

    // 1-based
    public static int selected = 1;
}
