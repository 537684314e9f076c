/*
 * Shows a waiting screen while a process job runs on the backend: the latest job message, an
 * optional current-of-total line, the last update time, a spinner and a Cancel button. Two effects
 * drive it. One polls the backend by calling checkIn a second after each change to
 * jobRunningLastUpdated. The other runs only for formats that ask for it, and plays a tick each
 * second by bumping a counter that is its own key.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.mobileapp.ui.common.FullSizedAllCenteredColumn
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessViewModel
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

@Composable
fun ProcessStepLoading(processViewModel: ProcessViewModel)
{
   // Counter whose only job is to re-key the tick effect below; each increment relaunches it.
   val state = remember { mutableIntStateOf(0) }
   val playTick = rememberProcessSound(ProcessTone.LOADING)
    val indicatorSize = 64.dp
    // Keyed on the last-update time, so a new value cancels any pending wait and restarts it;
    // polling continues only as long as that value keeps changing.
    LaunchedEffect(processViewModel.jobRunningLastUpdated)
    {
        delay(1000)

        /////////////////////////////////////////////////////////////////////////////////////////
        // if we're still apparently waiting on the backend, then fire another checkIn request //
        /////////////////////////////////////////////////////////////////////////////////////////
        if (processViewModel.waitingOnBackend)
        {
            processViewModel.checkIn()
        }
    }

    val activeStep = processViewModel.activeStep
    val format = FrontendStepFormat.of(activeStep?.format)

    if(format.playOnLoadingSound())
    {
        // Stops for good if waitingOnBackend is false when it runs, since the counter then stays
        // put and nothing re-keys it.
        LaunchedEffect(state.intValue)
        {
            if (processViewModel.waitingOnBackend)
            {
                playTick()
                delay(1000)
                state.intValue++
            }
        }
    }

    FullSizedAllCenteredColumn(Modifier)
    {
        Column(
            Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(.75f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val modifier = (Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 4.dp))

            // An empty message falls back to the generic text.
            if (processViewModel.jobRunningMessage != "")
            {
                Text(processViewModel.jobRunningMessage, modifier = modifier)
            }
            else
            {
                Text("Working...", modifier = modifier)
            }

            if (processViewModel.currentOfTotalMessage != "")
            {
                Text(processViewModel.currentOfTotalMessage, modifier = modifier)
            }

            // 12-hour time with no AM/PM marker, e.g. 14:05:09 shows as 2:05:09.
            Text("Updated at: " + processViewModel.jobRunningLastUpdated.format(DateTimeFormatter.ofPattern("h:mm:ss")), modifier = modifier)
        }

        CircularProgressIndicator(
            modifier = Modifier
                .width(indicatorSize)
                .height(indicatorSize),
            color = MaterialTheme.colorScheme.secondary,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
        // Disabled while a cancel is already in progress, so repeated taps are ignored.
        Button(onClick = { processViewModel.cancel() }, enabled = !processViewModel.cancelling)
        {
            Text("Cancel")
        }
    }
}
