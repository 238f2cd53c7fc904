/*
 * Worker that does no work of its own and always reports success, with output data holding the key
 * "clear" set to true.
 */
package com.dalrelix.proxy.protection.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

class ClearLoginDataWorker(context: Context, workerParams: WorkerParameters):
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val outputData = workDataOf("clear" to true)

        return Result.success(outputData)
    }

}
