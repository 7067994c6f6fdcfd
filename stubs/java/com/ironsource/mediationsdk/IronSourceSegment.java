// Stand-in for IronSource's user segment: it keeps what it is given, by name.
package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {
    final Map<String, Object> values = new LinkedHashMap<>();
    String segmentName = "";

    public void setAge(int age) {
        values.put("age", age);
    }

    public void setLevel(int level) {
        values.put("level", level);
    }

    public void setIAPTotal(double iapTotal) {
        values.put("iapTotal", iapTotal);
    }

    public void setIsPaying(boolean isPaying) {
        values.put("isPaying", isPaying);
    }

    public void setGender(String gender) {
        values.put("gender", gender);
    }

    public void setUserCreationDate(long creationDate) {
        values.put("userCreationDate", creationDate);
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public void setCustom(String key, String value) {
        values.put("custom_" + key, value);
    }
}
