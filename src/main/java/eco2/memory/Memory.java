package eco2.memory;

import eg.protocol.layers.MessageGenericLayer;

/**
 * The ECU memory map: the config, settings and readings cells.
 */
public class Memory
{
    public ConfigMemory config;
    public SettingsMemory settings;
    public ReadingsMemory readings;

    public Memory(MessageGenericLayer pLayer)
    {
        config = new ConfigMemory(pLayer);
        settings = new SettingsMemory(pLayer);
        readings = new ReadingsMemory(pLayer);
    }
}
