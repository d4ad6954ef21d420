package com.elledor.mytaxidriver.modelLayer.dataLayer;

import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

/**
 * Pairs a job with its list kind. kindOfJob should be OPENJOB, MYJOB or OLDJOB, but the
 * constructor does not check it.
 */
public class JobContainer {
  public TaxiDriverResponse.Job job;
  public int kindOfJob;

  public static final int OPENJOB = 1;
  public static final int MYJOB = 2;
  public static final int OLDJOB = 3;


    /**
     * Konstruktor
     * @param kindOfJob Art des Auftrags (OPENJOB, MYJOB, OLDJOB)
     * @param job der Auftrag
     */
    public JobContainer(int kindOfJob, TaxiDriverResponse.Job job)
    {
        this.job = job;
        this.kindOfJob = kindOfJob;
    }
}
