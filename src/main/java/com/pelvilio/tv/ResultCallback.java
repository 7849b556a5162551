package com.pelvilio.tv;

import java.util.Map;

public interface ResultCallback
{
    /**
     * Receives a result map together with an int tag.
     */
    public void onResult(int tag, Map values);
}
