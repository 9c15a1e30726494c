/*
 * Shows the splash. While the policy flag is false it shows the consent text, links to the policy
 * and the terms, and an accept button; once it is true it shows the app name and tells the
 * listener the splash is finished. SplashScreen observes the view model and hands the plain flag
 * to BindView. BindView holds no state of its own, so the preview can call it without arguments.
 * Every button only calls the listener.
 */
package strategy.game.country.splash.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import strategy.game.country.R
import strategy.game.country.splash.models.SplashViewModel
import strategy.game.country.ui.theme.black2
import strategy.game.country.ui.theme.green

@Composable
fun SplashScreen(listener: SplashListener, viewModel: SplashViewModel) {
    // The initial false holds only until the LiveData delivers its value, which it already holds
    // from the cache.
    val policy by viewModel.policy.observeAsState(false)
    BindView(listener, policy)
}

/**
 * The consent while the policy is not accepted; once it is, the splash finishes.
 */
@Composable
fun BindView(listener: SplashListener? = null, policy: Boolean = false) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(black2),
        contentAlignment = Alignment.Center
    ) {
        // This branch is taken whenever policy is true, whether the consent was saved earlier or
        // given during this run.
        if (policy) {
            Text(text = stringResource(R.string.app_name), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
            // Keyed on Unit, so splashFinish runs once each time this branch enters the
            // composition, not on every recomposition.
            LaunchedEffect(Unit) { listener?.splashFinish() }
        } else {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.policy_consent),
                    color = Color.White,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center
                )
                // Both links only call the listener; opening the documents is left to it.
                TextButton(onClick = { listener?.showPolicy() }) {
                    Text(text = stringResource(R.string.privacy_policy), color = Color.White)
                }
                TextButton(onClick = { listener?.showTos() }) {
                    Text(text = stringResource(R.string.terms_of_use), color = Color.White)
                }
                Box(modifier = Modifier.size(12.dp))
                // Accepting goes through the listener, not the view model, so the screen changes
                // only if the listener's commitPolicy ends up setting the policy LiveData.
                Button(
                    onClick = { listener?.commitPolicy() },
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(15.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = green, contentColor = Color.White)
                ) {
                    // Locale.ROOT keeps the upper-casing the same whatever the device locale.
                    Text(
                        text = stringResource(R.string.accept_and_continue).uppercase(Locale.ROOT),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun ComposeSplashViewPreview() {
    // With the defaults, the preview shows the consent branch, and its buttons do nothing.
    BindView()
}
