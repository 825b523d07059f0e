package me.welretor.model;

/**
 * Reply to admin/register; callers use only the common server fields.
 */
public class RegistrationResult extends BaseModel {
    private static final long serialVersionUID = 1L;
}
