/*
 * Lets callers obtain an InputStream from an implementer through one method.
 */
package RalnoRo;

import java.io.InputStream;

public interface InputStreamProducer 
{
    public InputStream getInputStream();
}
