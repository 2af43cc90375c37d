// Part of the stand-in server: surefire's run listener (pom.xml) that starts the server before the
// first test, so that the app's OkHttpClient, made when Robolectric creates the application, finds
// the trust store that the test JVM is pointed at.
package standin

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

class StandInListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        StandInServer.start()
    }
}
