/*
 * Member credential whose username is the person's full name, built from a format string resource,
 * and whose header value depends on the relationship.
 */
package com.gallador.caresnet.model.credential;

import android.content.Context;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.RelationshipType;

public class PBCMemberCredential extends PBCCredential {

    public PBCMemberCredential(Context context, String firstName, String lastName, String password, RelationshipType relationshipType) {
        super(String.format(context.getString(R.string.common_full_name), firstName, lastName), password, relationshipType);
    }

    @Override
    public String getCredentialTypeHeaderValue(Context context) {
        // Only Insured and Spouse give a header value from resources; any other relationship, or a
        // null one, returns null.
        if (getRelationshipType() == RelationshipType.Insured) {
            return context.getString(R.string.common_insured);
        } else if (getRelationshipType() == RelationshipType.Spouse) {
            return context.getString(R.string.common_spouse);
        } else {
            return null;
        }
    }
}
