package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A hierarchical state machine that runs on the looper of the thread creating it. States are ints
 * nested by byte: a state's parent has its lowest non-zero byte cleared (0x20111100, 0x20110000,
 * 0x20000000), and 0 lies outside every state. onMessage(state, event, arg, data) handles an event
 * in one state and returns 0 when it did not, so the parent state gets it; 1 and 3 mean handled,
 * 2 held back, 4 rejected. Entering and leaving a state and the three one-shot timers arrive as
 * the events ENTER, EXIT, TIMEOUT, TICK and DELAY; a transition passes its arg and data to them.
 */
public abstract class StateMachine {
    public static final int ENTER = 2130706673;
    public static final int EXIT = 2130706674;
    public static final int TIMEOUT = 2130706675;
    public static final int TICK = 2130706676;
    public static final int DELAY = 2130706677;

    public int param;
    protected final String tag;
    /**
     * Timers and posted events run on the creating thread's looper, so a machine must be built on
     * a thread that has one.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private int state;
    private int transitions;
    private final Timer timeout = new Timer(TIMEOUT);
    private final Timer tick = new Timer(TICK);
    private final Timer delay = new Timer(DELAY);

    protected StateMachine(String tag) {
        this.tag = tag;
    }

    public abstract int onMessage(int state, int event, int arg, Object data);

    /** Every dispatched event passes here first; this one offers it to the state and its parents. */
    public int onSendMessage(int event, int arg, Object data) {
        // A handler that starts a transition raises transitions. The loop then stops, so the event
        // is not offered to parents of a state already left.
        int mark = transitions;
        for (int s = state; s != 0 && mark == transitions; s = parent(s)) {
            int result = onMessage(s, event, arg, data);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public int dispatch(int event, int arg, Object data) {
        return onSendMessage(event, arg, data);
    }

    public int handle(int event) {
        return dispatch(event, 0, null);
    }

    public void transitTo(int target) {
        transitWithData(target, 0, null);
    }

    public void transitWithArg(int target, int arg) {
        transitWithData(target, arg, null);
    }

    /**
     * Leaves the states up to the one shared with target, then enters down to target. A
     * transition started by one of these handlers replaces the rest of this one.
     */
    public void transitWithData(int target, int arg, Object data) {
        // Each transition takes a new mark. When an EXIT or ENTER handler starts another
        // transition the count moves past this mark, and this one returns where it stands without
        // undoing any step.
        int mark = ++transitions;
        // A transition to the current state shares its parent, so that state is left and entered
        // again, e.g. 0x20110000 to itself sends EXIT and then ENTER to 0x20110000 only.
        int shared = target == state ? parent(state) : sharedState(state, target);
        while (state != shared) {
            onMessage(state, EXIT, arg, data);
            if (mark != transitions) {
                return;
            }
            // The state moves up only after its EXIT handler returns, so a nested transition
            // starts from the state that was leaving.
            state = parent(state);
        }
        // A state has at most four non-zero bytes and so at most four levels below 0, e.g.
        // 0x11223344, 0x11223300, 0x11220000, 0x11000000, so four slots always hold the path.
        int[] path = new int[4];
        int depth = 0;
        // Gathered from target upward, then entered outermost first.
        for (int s = target; s != shared; s = parent(s)) {
            path[depth++] = s;
        }
        while (depth > 0) {
            state = path[--depth];
            onMessage(state, ENTER, arg, data);
            if (mark != transitions) {
                return;
            }
        }
    }

    /** Dispatches the event later, from this machine's looper. */
    public void postEvent(int event, int arg, Object data) {
        handler.post(() -> dispatch(event, arg, data));
    }

    /** Makes the transition later, from this machine's looper. */
    public void postMessage(int target, int arg, Object data) {
        handler.post(() -> transitWithData(target, arg, data));
    }

    public void startTimeout(long millis) {
        timeout.start(millis);
    }

    public void stopTimeout() {
        timeout.stop();
    }

    public void startTick(long millis) {
        tick.start(millis);
    }

    public void stopTick() {
        tick.stop();
    }

    public boolean isTicking() {
        return tick.pending;
    }

    public void startDelay(long millis) {
        delay.start(millis);
    }

    public void stopDelay() {
        delay.stop();
    }

    public boolean isDelaying() {
        return delay.pending;
    }

    private static int parent(int state) {
        // Clears the lowest non-zero byte, e.g. 0x20111100 gives 0x20110000. State 0 matches no
        // mask and gives 0.
        for (int mask = 0xFF; mask != 0; mask <<= 8) {
            if ((state & mask) != 0) {
                return state & ~mask;
            }
        }
        return 0;
    }

    /**
     * The deepest state holding both, or 0. For example 0x20111100 and 0x20120000 share
     * 0x20000000.
     */
    private static int sharedState(int a, int b) {
        for (int s = a; s != 0; s = parent(s)) {
            for (int t = b; t != 0; t = parent(t)) {
                if (s == t) {
                    return s;
                }
            }
        }
        return 0;
    }

    private final class Timer implements Runnable {
        private final int event;
        boolean pending;

        Timer(int event) {
            this.event = event;
        }

        void start(long millis) {
            // Restarting drops the pending run first, so each start fires at most once.
            handler.removeCallbacks(this);
            pending = true;
            handler.postDelayed(this, millis);
        }

        void stop() {
            handler.removeCallbacks(this);
            pending = false;
        }

        @Override
        public void run() {
            // Cleared before dispatch, so a handler that restarts this timer sees it pending
            // again.
            pending = false;
            dispatch(event, 0, null);
        }
    }
}
