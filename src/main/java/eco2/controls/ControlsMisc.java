package eco2.controls;

import eco2.diagrams.CalibrationDiagram;
import eco2.diagrams.MapTableDiagram;
import eco2.diagrams.OscillDiagram;

/**
 * Holder for the diagrams that the views share.
 */
public class ControlsMisc
{
    /**
     * MapTableDiagram sets both fields to itself.
     */
    public MapTableDiagram mapTablePanel;
    public MapTableDiagram mapTableRes;
    public CalibrationDiagram calibrationDiagram;
    /**
     * Used by the 200 ms sample listener in MainProgram.
     */
    public OscillDiagram oscillDiagram;
}
