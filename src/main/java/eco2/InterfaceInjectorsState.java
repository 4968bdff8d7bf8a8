package eco2;

/**
 * A view of the injectors' emulator and test states (bit i: injector i+1).
 */
public interface InterfaceInjectorsState
{
    /**
     * pState is a bit mask: bit i stands for injector i+1.
     */
    void setStateEmulator(int pState);

    int getStateEmulator();

    void setStateTest(int pState);

    int getStateTest();
}
