/*
 * Returns a new ApiInfoImpl on every call; nothing is cached or shared.
 */
package net.velnebex.sleep.mujitosleep.api;

public class ApiInfoFactory
{
    public static ApiInfo getApiInfo()
    {
        return new ApiInfoImpl();
    }
}
