/*
 * Base for app page fragments, which by default return false from back-key handling.
 */
package pl.welravex.android.kontakt24.fragments;

import androidx.fragment.app.Fragment;

import pl.welravex.android.kontakt24.ui.IHandleBackKeyPress;

public class PageFragment extends Fragment implements IHandleBackKeyPress {
    @Override
    public boolean handleBackKeyPress() {
        return false;
    }
}
