package gpr.apps.imagezoom;

/**
 * Implemented by objects whose bitmap can be released on demand.
 */
public interface IDisposable {
	/** Dispose the internal bitmap */
	public void dispose();
}
