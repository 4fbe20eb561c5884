/*
 * Configures a coder-plugged transformer that reads only coder input 0 and delegates to a linear
 * transformer.
 */
package fr.m2m.hal.platform.acquireaccess;

import fr.m2m.meca.transformer.CodersPluggedTransformer;
import fr.m2m.meca.transformer.TransformerLinear;

public
class TimeTransformer extends CodersPluggedTransformer
{


    public TimeTransformer()
    {
        setCoderInputs(new int[]{0});
        
        setDelegate(new TransformerLinear());
    }
}
