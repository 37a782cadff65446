/*
 * Empty abstract Fragment subclass that adds no members or behaviour.
 */
package home.automation.hue.fragments.action;

import android.support.v4.app.Fragment;

public abstract class ActionBaseFragment extends Fragment
{
}
