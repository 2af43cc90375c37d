// Part of the stand-in server: starts the sites when the test run starts (surefire's listener, see
// pom.xml), before any test creates the application, whose HTTP client reads the trust store that
// the start writes.
package standin

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

class StandInListener : RunListener() {
    override fun testRunStarted(description: Description?) = StandInServer.start()

    override fun testStarted(description: Description?) = StandInServer.start()
}
