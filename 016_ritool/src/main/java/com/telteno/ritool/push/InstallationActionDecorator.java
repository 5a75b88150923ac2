package com.telteno.ritool.push;

import com.telteno.common.lang.AssertionUtils;
import com.telteno.ritool.winapi.WindowsHost;

/**
 * Abstract decorator for {@link com.telteno.ritool.push.InstallationAction} that enables creating chains of installation actions for the host.
 */
public abstract class InstallationActionDecorator implements InstallationAction {
    private final InstallationAction delegate;

    /**
     * Creates decorator.
     * @param delegate Underlying action to be decorated.
     */
    protected InstallationActionDecorator(InstallationAction delegate) {
        // Every decorator wraps another action, so the chain must end in a non-decorator action.
        AssertionUtils.checkParamIsNotNull(delegate);
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     *
     * This implementation performs action in the following order:
     *
     *   1. Calls <code>init</code>.
     *   2. Calls <code>run</code> of the delegate action and gets it result.
     *   3. Performs the action, passing result from 2., and returns the result this method returns.
     *   4. Calls <code>cleanup</code>. This is done also when an exception was thrown at previous steps.
     *
     * If any of methods <code>init</code>, <code>runAction</code> and <code>cleanup</code> are overridden,
     * it is expected that they are used together. I.e., if one omits the part of functionality, which should be done
     * in <code>init</code> it would be best to omit the overriding of part that should do the cleanup.
     */
    @Override
    public final String run(WindowsHost host, InstallationObserver observer)
            throws InstallationFailedException, InterruptedException {
        AssertionUtils.checkParamIsNotNull(host);
        AssertionUtils.checkParamIsNotNull(observer);

        // Cleanup is in finally so a connection opened by init is closed even when init itself,
        // the delegate or runAction throws, including on interruption.
        try {
            // Outer init runs before inner ones, and outer cleanup after inner ones, so decorators
            // nest like brackets around the innermost action.
            init(host, observer);
            String delegateResult = delegate.run(host, observer);
            return runAction(host, observer, delegateResult);
        } finally {
            cleanup(host, observer);
        }
    }

    /**
     * Executed before the delegated action is ran and it's meant to be used for some preconditions, e.g. connecting
     * to the host.
     *
     * The default implementation does nothing.
     *
     * @param host The host on which the action will be performed.
     * @param observer The observer that listens to some internal events (such as initialization).
     * @throws com.telteno.ritool.push.InstallationFailedException Thrown when there was an error during initialization.
     * @throws java.lang.InterruptedException Thrown when the thread was interrupted.
     */
    protected void init(WindowsHost host, InstallationObserver observer)
            throws InstallationFailedException, InterruptedException { }

    /**
     * Runs the action, after underlying delegate has finished with its action, and returns the result. This is the main
     * method that does the installation part.
     *
     * The default implementation returns back the result the delegate implementation returned.
     *
     * @param host The host on which the action will be performed.
     * @param observer The observer that listens to some internal events.
     * @param delegateResult The result returned by the underlying delegate.
     * @return The result of action.
     * @throws com.telteno.ritool.push.InstallationFailedException Thrown when there was an error running the action.
     * @throws java.lang.InterruptedException Thrown when the thread was interrupted.
     */
    protected String runAction(WindowsHost host, InstallationObserver observer, String delegateResult)
            throws InstallationFailedException, InterruptedException {
        return delegateResult;
    }

    /**
     * Called after this action is finished.
     * @param host The host on which the action was performed.
     * @param observer The observer that listens to some internal events.
     */
    protected void cleanup(WindowsHost host, InstallationObserver observer) { }
}
