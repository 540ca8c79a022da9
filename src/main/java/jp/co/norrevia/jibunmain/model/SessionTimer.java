/*
 * Tells whether a set number of minutes has passed since the last markNow, measured on the
 * elapsed-since-boot clock so that changes to the wall clock do not shift it. A lastTime of -1
 * means not started, and reset or clear return the timer to that state. The interval defaults to
 * 60 minutes and can be replaced from an int or from a numeric string.
 */
package jp.co.norrevia.jibunmain.model;

import android.os.SystemClock;

public class SessionTimer
{
    private int intervalMinutes;
    private long lastTime;

    public SessionTimer()
    {
        DebugLog.logEnter();
        this.intervalMinutes = 60;    // 60分
        this.lastTime = -1;
    }

    private static long elapsedRealtime()
    {
        DebugLog.logEnter();
        return SystemClock.elapsedRealtime();
    }

    private long getLastTime()
    {
        DebugLog.logEnter();
        return this.lastTime;
    }

    public void reset()
    {
        DebugLog.logEnter();
        this.setLastTime( -1 );
    }

    public void clear()
    {
        reset();
    }

    public void setLastTime(long value)
    {
        DebugLog.logEnter();
        this.lastTime = value;
    }

    private int getIntervalMinutes()
    {
        DebugLog.logEnter();
        return this.intervalMinutes;
    }

    private long getIntervalMillis()
    {
        DebugLog.logEnter();
        // Multiplying by a long literal keeps the product in long, so a large minute count does
        // not overflow int.
        return this.getIntervalMinutes() * 60000L;
    }

    public boolean setIntervalMinutes(int i)
    {
        DebugLog.logEnter();
        this.intervalMinutes = i;
        return true;
    }


    public boolean setIntervalFromString(String str)
    {
        DebugLog.logEnter();
        // A null or non-numeric string keeps the 60-minute default, since parseInt throws
        // NumberFormatException for both.
        int i = 60;
        try
        {
            i = Integer.parseInt(str);
        }
        catch ( NumberFormatException e )
        {
        }

        this.setIntervalMinutes( i );
        return true;
    }

    public boolean isIntervalElapsed()
    {
        DebugLog.logEnter();
        Long lastTime = getLastTime();
        // A timer that has not been started never reports elapsed.
        if (lastTime == -1)
        {
            // タイマー設定前の場合は経過時間内として返す
            return false;
        }

        Long now = SessionTimer.elapsedRealtime();
        // 間隔(ミリ秒)の取得
        long interval = this.getIntervalMillis();
        if ( interval == 0 )
        {
            // A zero interval is treated as two seconds.
            interval = 2000;
        }

        long next = lastTime + interval;
        // Only a strictly later time counts: with 60 minutes and a mark at 10,000 ms, it reports
        // elapsed once now exceeds 3,610,000 ms.
        return next < now ? true : false;
    }

    public void markNow()
    {
        DebugLog.logEnter();
        setLastTime(SessionTimer.elapsedRealtime());
    }

}
