package applocker.nt.masterapplock.widgets;

import java.util.List;

/**
 * Listens to a LockPatternView: a new pattern clears the wrong colour of the last one, and a
 * finished pattern goes to the PatternListener.
 */
public class LockPatternViewPattern implements LockPatternView.OnPatternListener {
    private final LockPatternView lockPatternView;
    private PatternListener patternListener;

    public LockPatternViewPattern(LockPatternView lockPatternView) {
        this.lockPatternView = lockPatternView;
    }

    public void setPatternListener(PatternListener patternListener) {
        this.patternListener = patternListener;
    }

    @Override
    public void onPatternStart() {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (patternListener != null) {
            patternListener.onPatternDetected(pattern);
        }
    }

    public interface PatternListener {
        void onPatternDetected(List<LockPatternView.Cell> pattern);
    }
}
