package kr.co.telviren.lib;

/*
 * Shows the given time text in the monitor's time table.
 */
class TimeTableUpdate implements Runnable {
    final Act_Monitor monitor;
    private final String timeText;

    TimeTableUpdate(Act_Monitor monitor, String timeText) {
        this.monitor = monitor;
        this.timeText = timeText;
    }

    @Override
    public void run() {
        // Touches a view, so it must run on the thread that owns TimeTable.
        monitor.TimeTable.setText(timeText);
        monitor.TimeTable.postInvalidate();
    }
}
