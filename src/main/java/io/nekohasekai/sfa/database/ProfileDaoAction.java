/*
 * Wraps one profile operation as a one-argument callback: kind picks delete, insert or update, and
 * invoke passes the DAO, the profile and the argument, cast to g5.a_2, to the matching static
 * method.
 */
package io.nekohasekai.sfa.database;

import f8.l_2;

public final class ProfileDaoAction implements l_2 {
    public final int kind;
    public final Profile profile;
    public final Profile_Dao_Impl dao;

    public ProfileDaoAction(Profile_Dao_Impl dao, Profile profile, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.profile = profile;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return Profile_Dao_Impl.deleteProfile(this.dao, this.profile, (g5.a_2) obj);
            case 1:
                return Profile_Dao_Impl.insertProfile(this.dao, this.profile, (g5.a_2) obj);
            // Any kind other than 0 or 1, negatives included, updates.
            default:
                return Profile_Dao_Impl.updateProfile(this.dao, this.profile, (g5.a_2) obj);
        }
    }
}
