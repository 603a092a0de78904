package cz.valnovia.decko.api;

import java.io.Serializable;

import lombok.Value;

/**
 * Data of a new user profile, see {@link DpApi.Users#createNewProfile(RegistrationForm)}.
 */
@Value
public class RegistrationForm implements Serializable {

    String login;
    String nick;
    String password;
    String email;
    Gender gender;
    Integer schoolClass;
    boolean newsletterSubscribe;
    boolean personalInfoAgreement;
}
