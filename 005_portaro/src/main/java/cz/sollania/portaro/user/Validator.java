package cz.sollania.portaro.user;

/**
 * Overi, ze se prikaz smi pouzit na daneho uzivatele; kdyz ne, vyhodi vyjimku.
 */
public interface Validator<CMD, USER> {

    void validate(CMD command, USER user);
}
