/*
 * Captures one entry so invoking this action calls onResume with it.
 */
package com.cinema.phone.ui

import com.cinema.phone.data.ResumeEntry

private class ResumeEntryAction(
    private val onResume: (ResumeEntry) -> Unit,
    private val entry: ResumeEntry
) : () -> Unit {
    override fun invoke() = onResume(entry)
}
