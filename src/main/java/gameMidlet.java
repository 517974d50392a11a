/*
 * Creates one GameView on the first start, reuses it and shows it on every later start, and ends
 * through destroy(), which runs destroyApp before telling the platform the MIDlet is done.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口 MIDlet：创建并显示 GameView，destroy() 结束程序
 */
public final class gameMidlet extends MIDlet {

    public GameView gameView;

    protected void startApp() {
        if (this.gameView == null) {
            this.gameView = new GameView(this);
        }
        Display.getDisplay(this).setCurrent(this.gameView);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public final void destroy() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
