/*
 * Configures a coder-plugged transformer that reads coder inputs 1, 2 and 3 and delegates to an
 * XY-to-XY transformer with both destination axes used.
 */
package fr.m2m.hal.platform.acquireaccess;

import fr.m2m.meca.transformer.CodersPluggedTransformer;
import fr.m2m.meca.transformer.TransformerXY_XY;

public
class CoderTransformer extends CodersPluggedTransformer
{


    public CoderTransformer()
    {
        setCoderInputs(new int[] {1, 
                                  2, 
                                  3});
        
        TransformerXY_XY transformer = new TransformerXY_XY();
        transformer.setDestUsedAxis(new boolean[] {true, true});
        
        setDelegate(transformer);
    }
};
