/*
 * A Runnable that, when run, makes the owner's controller's BlueManager cancel its transaction.
 */
package garteto;

/* 运行实体，调用BlueManager的cancelTransaction */
public final class CloseTask implements Runnable {
    public final SwipeHandler owner;

    public CloseTask(SwipeHandler swipeHandler) {
        this.owner = swipeHandler;
    }

    @Override
    public void run() {
        this.owner.controller.blueManager.cancelTransaction();
    }
}
