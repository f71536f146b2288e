package com.velletix.action.config;

/**
 * How many actions a liveness check asks for; the checker draws them at random from the
 * engine's five (blink, open mouth, nod, turn left, turn right).
 */
public enum XYActionType {
    /**
     * 四个动作
     */
    ACTION12(4),
    /**
     * 三个动作
     */
    ACTION13(3),
    /**
     * 两个动作
     */
    ACTION14(2);

    private final int actionCount;

    XYActionType(int actionCount) {
        this.actionCount = actionCount;
    }

    public int getActionCount() {
        return actionCount;
    }
}
