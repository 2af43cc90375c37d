// Part of the stand-in server: starts it when a test run starts (surefire's listener, pom.xml),
// before any test creates the app, whose OkHttpClient loads the trust store that the server writes.
package standin

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

class StandInListener : RunListener() {
    override fun testRunStarted(description: Description?) = StandInServer.start()
}
