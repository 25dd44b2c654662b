package com.talvenix.weightlost;

import java.util.List;

/**
 * A plain field holder. No field is checked, so images and name may be null.
 */
public class WorkoutInfo {
    public String key;
    public String name;
    public boolean eachSide;
    public List<String> images;
}
