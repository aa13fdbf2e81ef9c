/** The sound player of the game's menus. */
public class MenuScene extends Scene {

    public MenuScene(GameMidlet host, int count) {
        super(count);
    }
}
