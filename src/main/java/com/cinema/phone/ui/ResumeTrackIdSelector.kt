/*
 * Maps a resume entry to its trackId, typed as Any.
 */
package com.cinema.phone.ui

import com.cinema.phone.data.ResumeEntry

private object ResumeTrackIdSelector : (ResumeEntry) -> Any {
    override fun invoke(entry: ResumeEntry): Any = entry.trackId
}
