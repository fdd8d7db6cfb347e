package com.eltetia.oneshotfree.d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * These are application settings that are aggregated into one place, backed by the app preferences.
 */
public final class AppSettings
{
    /**
     * Persisted under "serve_help_page" in the "config-app" preferences.
     */
    private boolean helpPageServed;


    /**
     *  Loads a new instance of settings
     * @param context   A valid context to app preferences folder
     */
    public AppSettings(Context context)
    {
        SharedPreferences preferences= context.getSharedPreferences("config-app", Context.MODE_PRIVATE);

        // false on first run, before anything is saved.
        this.helpPageServed= preferences.getBoolean("serve_help_page", false);
    }

    /**
     * Saves to preferences
     * @param context
     */
    public void save(Context context)
    {
        SharedPreferences.Editor editor= context.getSharedPreferences("config-app", Context.MODE_PRIVATE).edit();

        editor.putBoolean("serve_help_page", helpPageServed);

        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Gets whether the help page has been served
     * @return  True if helpPage has been served
     */
    public boolean getHelpPageServed()
    {
        return this.helpPageServed;
    }

    public void markHelpPageServed()
    {
        // Kept in memory only until save is called.
        this.helpPageServed= true;
    }
}
