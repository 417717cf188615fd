/*
 * Plain fields for a push token reply; toString prints them on one line, showing null for unset
 * strings.
 */
package net.velnebex.sleep.mujitosleep.api;

public class RegisterPushTokenResponse
{
    public int status;
    public String code;
    public String message;

    public RegisterPushTokenResponse()
    {
    }

    @Override
    public String toString()
    {
        return String.format("status:%d code:%s message:%s", status, code, message);
    }
}
