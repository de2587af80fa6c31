/*
 * Tracks a component's coroutine Jobs and cleanup lambdas and releases them in response to
 * lifecycle calls. onStop cancels only the jobs, while onDestroy cancels the jobs and then runs
 * every cleanup lambda. onPause only logs. Both sets are emptied after release, so later
 * registrations start a fresh batch.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import kotlinx.coroutines.Job
import top.bravelix.app.iplay.ex.di.logger

private val log by logger()

/**
 * 资源管理器，用于跟踪和清理组件相关的资源
 */
class EpisodeResourceManager {
    private val jobs = mutableSetOf<Job>()
    // This is a set, so the same lambda instance registered twice runs only once.
    private val disposables = mutableSetOf<() -> Unit>()

    fun registerJob(job: Job) {
        jobs.add(job)
    }

    fun registerDisposable(dispose: () -> Unit) {
        disposables.add(dispose)
    }

    fun onPause() {
        log.debug("Component paused")
    }

    fun onStop() {
        // 停止时取消所有任务但保留可重用资源
        log.debug("Component stopped")
        cancelJobs()
    }

    fun onDestroy() {
        // 销毁时清理所有资源
        log.debug("Component destroyed, cleaning up resources")
        cancelJobs()
        disposeResources()
    }

    private fun cancelJobs() {
        jobs.forEach { job ->
            try {
                if (job.isActive) {
                    job.cancel()
                }
            } catch (e: Exception) {
                // A failure on one job is logged and the loop goes on to the rest.
                log.warn("Error cancelling job", e)
            }
        }
        jobs.clear()
    }

    private fun disposeResources() {
        disposables.forEach { dispose ->
            try {
                dispose()
            } catch (e: Exception) {
                // A throwing cleanup lambda is logged and skipped, so the remaining lambdas still
                // run.
                log.warn("Error disposing resource", e)
            }
        }
        disposables.clear()
    }
}
