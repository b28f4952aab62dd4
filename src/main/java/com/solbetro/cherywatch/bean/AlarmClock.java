package com.solbetro.cherywatch.bean;

import java.util.UUID;

/**
 * One alarm of the watch. repeate holds 7 chars '0'/'1', char i being bit i of the watch's repeat
 * mask. Every new alarm gets its own id; Gson keeps a stored id because it overwrites the field.
 */
public class AlarmClock extends BaseBean {
    /**
     * There is no setter. A stored id comes back only through deserialization.
     */
    private String id = UUID.randomUUID().toString();
    private int hour;
    private int minute;
    /**
     * A new alarm repeats every day: all seven chars are '1'.
     */
    private String repeate = "1111111";
    private String label;
    /**
     * A new alarm starts switched off.
     */
    private boolean open;

    public String getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getRepeate() {
        return repeate;
    }

    public void setRepeate(String repeate) {
        this.repeate = repeate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
