// Part of the stand-in server: starts it when a test JVM starts its first test (pom.xml, surefire's
// listener), before any test creates the application, whose OkHttpClient reads the stand-in trust
// store when it is made.
package standin

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

class StandInListener : RunListener() {
    override fun testRunStarted(description: Description?) = StandInServer.start()
}
