/*
 * Builder contract: set a Uri, integer flags and extras, then build a Request2.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public interface LinkBuilder {
    void setUri(Uri uri);

    void setFlags(int i);

    void setExtras(Bundle bundle);

    Request2 build();
}
