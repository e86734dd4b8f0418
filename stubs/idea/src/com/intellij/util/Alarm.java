// Stand-in for the IntelliJ IDEA host (not the real platform): runs requests after a delay on the Swing event thread.
package com.intellij.util;

import javax.swing.Timer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class Alarm {

    private final List<Timer> timers = new ArrayList<Timer>();

    /** Runs request once, delayMs milliseconds from now, on the Swing event thread. */
    public void addRequest(final Runnable request, int delayMs) {
        final Timer[] holder = new Timer[1];
        Timer timer = new Timer(Math.max(0, delayMs), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                synchronized (timers) {
                    timers.remove(holder[0]);
                }
                request.run();
            }
        });
        holder[0] = timer;
        timer.setRepeats(false);
        synchronized (timers) {
            timers.add(timer);
        }
        timer.start();
    }

    /** Drops every request not run yet; returns how many were dropped. */
    public int cancelAllRequests() {
        synchronized (timers) {
            int count = timers.size();
            for (Timer timer : timers) {
                timer.stop();
            }
            timers.clear();
            return count;
        }
    }
}
