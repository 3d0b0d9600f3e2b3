/*
 * Row view holders extend this to report the section their layout renders.
 */
package pl.welravex.android.kontakt24.adapters;

public abstract class ViewHolderBase {
	abstract public int getSectionId();
}
