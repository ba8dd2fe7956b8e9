package crash.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import j5.f0_2

object ProcessInfoProvider {

    /**
     * Creates a process details object with the given parameters
     * @param processName The name of the process
     * @param pid The process ID
     * @param importance The importance of the process
     * @return process details object
     */
    fun createProcessDetails(
        processName: String,
        pid: Int,
        importance: Int
    ): f0_2.e_2.d_2.a_2.c_2 {
        // Always marks the process as not current.
        return buildProcessDetails(processName, pid, importance)
    }

    /**
     * Builds a process details object from the given values
     * @param processName The name of the process
     * @param pid The process ID
     * @param importance The importance of the process
     * @param isCurrent Whether this is the current process
     * @return process details object
     */
    fun buildProcessDetails(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isCurrent: Boolean = false
    ): f0_2.e_2.d_2.a_2.c_2 {
        // When omitted, pid and importance are 0 and the process is not marked current.
        return f0_2.e_2.d_2.a_2.c_2.a()
            .e(processName)
            .d(pid)
            .c(importance)
            .b(isCurrent)
            .a()
    }

    /**
     * Gets all processes with the same UID as the current process
     * @param context The application context
     * @return List of process details for all processes with the same UID
     */
    fun getSameUidProcesses(context: Context): List<f0_2.e_2.d_2.a_2.c_2> {
        val currentProcessUid = context.applicationInfo.uid
        val currentProcessName = context.applicationInfo.processName

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list gives an empty result. The current
        // process is matched by process name, not by pid.
        return activityManager?.runningAppProcesses.orEmpty()
            .filterNotNull()
            .filter { it.uid == currentProcessUid }
            .map { processInfo ->
                f0_2.e_2.d_2.a_2.c_2.a()
                    .e(processInfo.processName)
                    .d(processInfo.pid)
                    .c(processInfo.importance)
                    .b(processInfo.processName == currentProcessName)
                    .a()
            }
    }

    /**
     * Gets the details of the current process
     * @param context The application context
     * @return process details for the current process
     */
    fun getCurrentProcess(context: Context): f0_2.e_2.d_2.a_2.c_2 {
        val currentPid = Process.myPid()

        // An empty or non-matching list falls back to details built from this pid and the name
        // from getProcessName, with importance 0.
        return getSameUidProcesses(context).find { it.c() == currentPid }
            ?: buildProcessDetails(getProcessName(), currentPid)
    }

    /**
     * Gets the current process name using the most appropriate method for the Android version
     * @return The process name or empty string if not found
     */
    private fun getProcessName(): String {
        return when {
            // myProcessName needs API 33 and Application.getProcessName API 28; older versions get
            // an empty name.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
               Process.myProcessName()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                Application.getProcessName() ?: ""
            else -> ""
        }
    }
}
