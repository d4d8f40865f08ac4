package de.rennemex.mlfbase;

/**
 * A beacon seen by the app; the Beacons feature keeps no data yet, so only the id is stored. Entity stored by BeaconModelDao.
 */
public class BeaconModel
{
    private Long id;

    public BeaconModel()
    {
    }

    public BeaconModel(Long id)
    {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
