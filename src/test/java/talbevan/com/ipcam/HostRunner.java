package talbevan.com.ipcam;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host every test and the start run in: Robolectric with the whole of org.apache.http taken from httpclient, the app's legacy Apache HTTP
 * client (the test classpath leaves android-all out): android-all holds a few classes of it from an
 * older API (SSLSocketFactory among them), which break every https request.
 */
public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> test) throws InitializationError {
		super(test);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot keeps every class under org.apache.http, and its subpackages, out of
		// android-all.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
	}
}
