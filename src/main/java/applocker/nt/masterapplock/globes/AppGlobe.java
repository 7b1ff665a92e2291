package applocker.nt.masterapplock.globes;

/**
 * Declares no fields or methods.
 */
public class AppGlobe {
}
