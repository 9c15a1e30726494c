package strategy.game.country.splash.views;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;
import java.util.Locale;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import strategy.game.country.R;

// Shared composable lambdas used by the splash screen views
public final class ComposableSingletons$ComposeSplashViewKt {
   public static final ComposableSingletons$ComposeSplashViewKt INSTANCE = new ComposableSingletons$ComposeSplashViewKt();
   /**
    * Button content that shows the accept-and-continue label, bold at 14sp and upper-cased. One
    * shared instance is reused on every composition.
    */
   public static Function3<RowScope, Composer, Integer, Unit> lambda_1 = (Function3) ComposableLambdaKt.composableLambdaInstance(-2021662293, false, new Function3() {

      public final void invoke(RowScope $this$Button, Composer $composer, int $changed) {
         Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
         // When the change flags report nothing new and the composer may skip, the body is skipped
         // with skipToGroupEnd instead of drawn again.
         if ((($changed & 81) ^ 16) != 0 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventStart(-2021662293, $changed, -1, "strategy.game.country.splash.views.ComposableSingletons$ComposeSplashViewKt.lambda-1.<anonymous> (ComposeSplashView.kt:200)");
            }

            // Locale.ROOT keeps the upper-casing the same whatever the device locale, avoiding
            // language-specific case rules.
            String label = StringResources_androidKt.stringResource(R.string.accept_and_continue, $composer, 0).toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(label, "this as java.lang.String).toUpperCase(Locale.ROOT)");
            TextKt.Text__4IGK_g(label, null, 0L, TextUnitKt.getSp(14), null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 199680, 0, 131030);
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventEnd();
            }

         } else {
            $composer.skipToGroupEnd();
         }
      }

      @Override
      public Object invoke(Object receiver, Object composer, Object changed) {
         // Untyped entry point; the casts throw ClassCastException unless it gets a RowScope, a
         // Composer and a Number.
         this.invoke((RowScope)receiver, (Composer)composer, ((Number)changed).intValue());
         return Unit.INSTANCE;
      }
   });
   /**
    * Renders BindView with a null first argument and false as the second.
    */
   public static Function2<Composer, Integer, Unit> lambda_2 = (Function2) ComposableLambdaKt.composableLambdaInstance(1578935743, false, new Function2() {

      public final void invoke(Composer $composer, int $changed) {
         // Same skip rule as the button content, applied to this lambda's own change flags.
         if ((($changed & 11) ^ 2) != 0 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventStart(1578935743, $changed, -1, "strategy.game.country.splash.views.ComposableSingletons$ComposeSplashViewKt.lambda-2.<anonymous> (ComposeSplashView.kt:215)");
            }

            ComposeSplashViewKt.BindView(null, false, $composer, 0, 3);
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventEnd();
            }

         } else {
            $composer.skipToGroupEnd();
         }
      }

      @Override
      public Object invoke(Object composer, Object changed) {
         this.invoke((Composer)composer, ((Number)changed).intValue());
         return Unit.INSTANCE;
      }
   });

   /**
    * Both accessors return the shared static lambdas, never new instances.
    */
   public final Function3<RowScope, Composer, Integer, Unit> getLambda_1$app_release() {
      return lambda_1;
   }

   public final Function2<Composer, Integer, Unit> getLambda_2$app_release() {
      return lambda_2;
   }
}
