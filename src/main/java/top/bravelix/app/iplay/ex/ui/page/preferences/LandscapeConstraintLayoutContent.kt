/*
 * Lays out a landscape playback-controls screen inside a ConstraintLayout. Eight references are
 * created, and each child is bound to one of them through a remembered constraint lambda. The
 * children are four FlowRows of buttons, a row of three transport icons, two time labels and a
 * progress bar. The four Int lists fill the FlowRows, while the states, scope and channel are
 * shared with the measure and sync classes. After the children are emitted, a SideEffect passes
 * the scope's recorded constraints to LandscapeConstraintSetSync, so every executed pass publishes
 * one constraint set.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowLayoutKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.EffectsKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

/**
 * Invoked by Compose as the content lambda. Only the four Int lists are this class's own data:
 * contentTracker and compositionSource are written here, and scope, start, end and channel are
 * forwarded to LandscapeConstraintSetSync.
 */
internal class LandscapeConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val topLeftButtons: List<Int>,
    private val topRightButtons: List<Int>,
    private val bottomLeftButtons: List<Int>,
    private val bottomRightButtons: List<Int>
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        ComposerKt.sourceInformation(
            composer,
            "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8"
        )
        // The body runs unless the low two bits of changed equal 2 while the composer is skipping;
        // in that case skipToGroupEnd keeps the previous output and nothing below re-executes.
        if ((changed and 3) != 2 || !composer.skipping) {
            // Tracing is started only while a trace is in progress, and the matching traceEventEnd
            // near the end uses the same check.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -74958949,
                    changed,
                    -1,
                    "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)"
                )
            }
            // LandscapeConstraintLayoutMeasure reads this state before measuring, so this write
            // links each content pass to a new measure pass.
            contentTracker.value = Unit
            // Only an Unknown source is changed to Content; any other value is kept as it is.
            if (compositionSource.value === CompositionSource.Unknown) {
                compositionSource.value = CompositionSource.Content
            }
            // The scope is reset before createRefs and the constrainAs calls below, so this pass
            // records its constraints into a scope that starts anew.
            this.scope.reset()
            val scope = scope
            // Remember slots are matched by call order, so adding, removing or reordering
            // rememberedValue or changed calls between here and endReplaceGroup shifts which
            // stored value each call receives.
            composer.startReplaceGroup(-1035679655)
            // Mapping used below: reference is the top-left row, reference1 the top-right row,
            // reference2 the transport row, reference3 the bottom-left row, reference4 the
            // bottom-right row, reference5 the start time, reference6 the progress bar and
            // reference7 the end time.
            val references = scope.createRefs()
            val reference = references.component1()
            val reference1 = references.component2()
            val reference2 = references.component3()
            val reference3 = references.component4()
            val reference4 = references.component5()
            val reference5 = references.component6()
            val reference6 = references.component7()
            val reference7 = references.component8()
            val scope2 = scope
            val modifier = Modifier
            // The top-left constraint lambda is built from reference1, so it is rebuilt only on
            // first composition (Composer.Empty) or when that reference differs from the last
            // pass.
            val value = composer.changed(reference1)
            var rememberedValue = composer.rememberedValue()
            if (value || rememberedValue === Composer.Empty) {
                rememberedValue = LandscapeTopLeftConstraint(reference1)
                composer.updateRememberedValue(rememberedValue)
            }
            // Items are spaced 2 dp apart in both directions, and the vertical arrangement also
            // centers them.
            FlowLayoutKt.FlowRow(
                scope2.constrainAs(modifier, reference, rememberedValue as Function1<ConstrainScope, Unit>),
                Arrangement.spacedBy(2f.dp),
                Arrangement.spacedBy(2f.dp, Alignment.CenterVertically),
                null,
                0,
                0,
                ComposableLambdaKt.rememberComposableLambda(456830586, true, LandscapeTopLeftButtonsContent(topLeftButtons), composer, 54),
                composer,
                1573296,
                56
            )
            val scope3 = scope
            val modifier2 = Modifier
            // This constraint takes no reference, so it is stored once on first composition and
            // reused afterwards.
            var rememberedValue2 = composer.rememberedValue()
            if (rememberedValue2 === Composer.Empty) {
                rememberedValue2 = LandscapeNoConstraint
                composer.updateRememberedValue(rememberedValue2)
            }
            FlowLayoutKt.FlowRow(
                scope3.constrainAs(modifier2, reference1, rememberedValue2 as Function1<ConstrainScope, Unit>),
                Arrangement.spacedBy(2f.dp),
                Arrangement.spacedBy(2f.dp),
                null,
                0,
                0,
                ComposableLambdaKt.rememberComposableLambda(-408223581, true, LandscapeTopRightButtonsContent(topRightButtons), composer, 54),
                composer,
                1573296,
                56
            )
            val scope4 = scope
            val modifier3 = Modifier
            // A non-short-circuit or makes both changed calls run on every pass; changed records
            // its value in a slot, so skipping one call would shift every later slot.
            val z = composer.changed(reference1) or composer.changed(reference3)
            var rememberedValue3 = composer.rememberedValue()
            if (z || rememberedValue3 === Composer.Empty) {
                rememberedValue3 = LandscapeConstraintToRow(reference1, reference3)
                composer.updateRememberedValue(rememberedValue3)
            }
            // The transport row is assembled from Row's parts: a row measure policy with 24 dp
            // spacing and vertical centering, then a reusable layout node.
            val constraintAs = scope4.constrainAs(modifier3, reference2, rememberedValue3 as Function1<ConstrainScope, Unit>)
            val horizontal = Arrangement.spacedBy(24.dp)
            val centerVertically = Alignment.CenterVertically
            ComposerKt.sourceInformationMarkerStart(
                composer,
                844473419,
                "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo"
            )
            val policy = RowKt.rowMeasurePolicy(horizontal, centerVertically, composer, 54)
            ComposerKt.sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val hashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
            val currentCompositionLocalMap = composer.currentCompositionLocalMap
            // Composed modifiers in the constrainAs chain are resolved against this composition
            // before being set on the node.
            val materialized = ComposedModifierKt.materializeModifier(composer, constraintAs)
            val constructor = ComposeUiNode.Constructor
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp"
            )
            // If the composer's applier is not an Applier, this emits an error through
            // invalidApplier instead of building a node.
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // A node is created only while inserting; on later passes the existing node is reused,
            // and the Updater writes the measure policy, locals and modifier to it.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(policy, ComposeUiNode.SetMeasurePolicy)
            updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            // init writes the key hash only when the node is new, while set writes its value only
            // when it has changed.
            updater.init(hashCode, ComposeUiNode.SetCompositeKeyHash)
            updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            updater.set(materialized, ComposeUiNode.SetModifier)
            ComposerKt.sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
            // The middle play icon is 36 dp and its two neighbours are 28 dp.
            PreviewIconButton(Icons.Default.SkipPrevious, 28f.dp, composer, 48)
            PreviewIconButton(Icons.Default.PlayArrow, 36.dp, composer, 48)
            PreviewIconButton(Icons.Default.SkipNext, 28f.dp, composer, 48)
            ComposerKt.sourceInformationMarkerEnd(composer)
            // endNode closes the node opened by startReusableNode, and the three marker ends that
            // follow close the ReusableComposeNode, Layout and Row markers in reverse order of
            // opening.
            composer.endNode()
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            val scope5 = scope
            val modifier4 = Modifier
            // The bottom-left constraint is built from reference6 (the progress bar) and
            // reference4 (the bottom-right row), and is rebuilt if either one changes.
            val z2 = composer.changed(reference6) or composer.changed(reference4)
            var rememberedValue4 = composer.rememberedValue()
            if (z2 || rememberedValue4 === Composer.Empty) {
                rememberedValue4 = LandscapeBottomLeftConstraint(reference6, reference4)
                composer.updateRememberedValue(rememberedValue4)
            }
            FlowLayoutKt.FlowRow(
                scope5.constrainAs(modifier4, reference3, rememberedValue4 as Function1<ConstrainScope, Unit>),
                Arrangement.spacedBy(2f.dp),
                Arrangement.spacedBy(2f.dp, Alignment.CenterVertically),
                null,
                0,
                0,
                ComposableLambdaKt.rememberComposableLambda(-1376184510, true, LandscapeBottomLeftButtonsContent(bottomLeftButtons), composer, 54),
                composer,
                1573296,
                56
            )
            val scope6 = scope
            val modifier5 = Modifier
            // The bottom-right constraint depends only on the progress bar's reference.
            val changed1 = composer.changed(reference6)
            var rememberedValue5 = composer.rememberedValue()
            if (changed1 || rememberedValue5 === Composer.Empty) {
                rememberedValue5 = LandscapeBottomRightConstraint(reference6)
                composer.updateRememberedValue(rememberedValue5)
            }
            FlowLayoutKt.FlowRow(
                scope6.constrainAs(modifier5, reference4, rememberedValue5 as Function1<ConstrainScope, Unit>),
                Arrangement.spacedBy(2f.dp),
                Arrangement.spacedBy(2f.dp),
                null,
                0,
                0,
                ComposableLambdaKt.rememberComposableLambda(1950821857, true, LandscapeBottomRightButtonsContent(bottomRightButtons), composer, 54),
                composer,
                1573296,
                56
            )
            val scope7 = scope
            val modifier6 = Modifier
            var rememberedValue6 = composer.rememberedValue()
            if (rememberedValue6 === Composer.Empty) {
                rememberedValue6 = LandscapeTimeStartConstraint
                composer.updateRememberedValue(rememberedValue6)
            }
            // A fixed white label "1:23" at 10 sp, bound to reference5. Its constraint lambda has
            // no reference inputs, so it is remembered only once.
            TextKt.Text_Nvy7gAk(
                "1:23",
                scope7.constrainAs(modifier6, reference5, rememberedValue6 as Function1<ConstrainScope, Unit>),
                Color.White,
                null,
                10.sp,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null as TextStyle?,
                composer,
                24966,
                0,
                262120
            )
            val scope8 = scope
            val modifier7 = Modifier
            var rememberedValue7 = composer.rememberedValue()
            if (rememberedValue7 === Composer.Empty) {
                rememberedValue7 = LandscapeTimeEndConstraint
                composer.updateRememberedValue(rememberedValue7)
            }
            // A fixed end label "4:56" in the same style, bound to reference7.
            TextKt.Text_Nvy7gAk(
                "4:56",
                scope8.constrainAs(modifier7, reference7, rememberedValue7 as Function1<ConstrainScope, Unit>),
                Color.White,
                null,
                10.sp,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null as TextStyle?,
                composer,
                24966,
                0,
                262120
            )
            // The progress lambda has no keys, so it is stored once and then reused on every pass.
            var rememberedValue8 = composer.rememberedValue()
            if (rememberedValue8 === Composer.Empty) {
                rememberedValue8 = LandscapeProgressAction
                composer.updateRememberedValue(rememberedValue8)
            }
            val function0 = rememberedValue8 as Function0<Unit>
            val scope9 = scope
            val modifier8 = Modifier
            // The progress bar's constraint is built from both time-label references, so it is
            // rebuilt when either reference5 or reference7 changes.
            val z3 = composer.changed(reference5) or composer.changed(reference7)
            var rememberedValue9 = composer.rememberedValue()
            if (z3 || rememberedValue9 === Composer.Empty) {
                rememberedValue9 = LandscapeProgressConstraint(reference5, reference7)
                composer.updateRememberedValue(rememberedValue9)
            }
            // The indicator is drawn in white over a gray track.
            ProgressIndicatorKt.LinearProgressIndicator_GJbTh5U(
                function0,
                scope9.constrainAs(modifier8, reference6, rememberedValue9 as Function1<ConstrainScope, Unit>),
                Color.White,
                Color.Gray,
                0,
                0.0f,
                null,
                composer,
                3462,
                112
            )
            // Closes the replace group opened before createRefs.
            composer.endReplaceGroup()
            ComposerKt.sourceInformationMarkerStart(composer, -1730039667, "CC(remember):ConstraintLayout.kt#9igjgp")
            // The sync lambda is keyed on the identity of scope and channel only. start and end
            // are captured but are not keys, so replacing those state objects alone does not
            // rebuild it.
            val z4 = composer.changedInstance(this.scope) or composer.changedInstance(channel)
            val scope10 = this.scope
            val state = start
            val state2 = end
            val channel = channel
            var rememberedValue10 = composer.rememberedValue()
            if (z4 || rememberedValue10 === Composer.Empty) {
                rememberedValue10 = LandscapeConstraintSetSync(scope10, state, state2, channel)
                composer.updateRememberedValue(rememberedValue10)
            }
            val function1 = rememberedValue10 as Function0<Unit>
            ComposerKt.sourceInformationMarkerEnd(composer)
            // SideEffect runs the sync after this composition is applied, so the clone it takes
            // includes every constrainAs call made above.
            EffectsKt.SideEffect(function1, composer, 0)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            // Skipped pass: the group's earlier content stays, and no sync or contentTracker write
            // happens.
            composer.skipToGroupEnd()
        }
    }
}
