package eco2;

import java.awt.Component;

/**
 * A view of the lambda probes.
 */
public interface InterfaceLambda
{
    /**
     * The components that show the first and the second probe.
     */
    Component getLambdaComponent();

    Component getLambda2Component();
}
