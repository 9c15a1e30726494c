package strategy.game.country.start.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import strategy.game.country.R

/**
 * Composable lambdas shared by the start screen
 */
internal object ComposableSingletons {

    /**
     * Turn Off Advertising Button Content
     */
    val turnOffAdvertisingButtonContent: @Composable RowScope.() -> Unit = {

        // Turn Off Advertising Image
        Image(
            painterResource(R.drawable.ic_no_1),
            contentDescription = "",
            Modifier.size(26.dp)
        )

        // Turn Off Advertising Text
        Text(
            text = stringResource(R.string.turn_off_advertising).uppercase(),
            color = Color(0xff5f5f5f),
            fontWeight = FontWeight.Medium,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 8.dp)
        )
    }

    /**
     * Tap To Play Button Content
     */
    val tapToPlayButtonContent: @Composable RowScope.() -> Unit = {

        // Tap To Play Text
        Text(
            text = stringResource(R.string.tap_to_play).uppercase(),
            fontWeight = FontWeight.Bold,
            fontSize = 17.sp
        )
    }

    /**
     * Privacy Policy Menu Item Content
     */
    val privacyPolicyMenuItemContent: @Composable RowScope.() -> Unit = {

        // Privacy Policy Image
        Image(
            painter = painterResource(id = R.drawable.ic_security_1),
            contentDescription = "",
            modifier = Modifier
                .size(26.dp),
        )

        // Box Separator
        Box(modifier = Modifier.size(11.dp))

        // Privacy Policy Text
        Text(text = stringResource(id = R.string.privacy_policy))
    }

    /**
     * Terms of Use Menu Item Content
     */
    val termsOfUseMenuItemContent: @Composable RowScope.() -> Unit = {

        // Terms of Use Image
        Image(
            painter = painterResource(id = R.drawable.ic_accept_tos),
            contentDescription = "",
            modifier = Modifier
                .size(24.dp),
        )

        // Box Separator
        Box(modifier = Modifier.size(11.dp))

        // Terms of Use Text
        Text(text = stringResource(id = R.string.terms_of_use))
    }

    /**
     * Build View with default values
     */
    val defaultBuildView: @Composable () -> Unit = {
        BuildView()
    }
}
