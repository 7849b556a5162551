package com.pelvilio.tv;

import java.util.Map;

public interface ResultCallback
{
    /**
     * Receives a result map together with an int status.
     */
    public void onResult(int status, Map values);
}
