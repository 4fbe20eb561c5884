/*
 * Converts a full acquisition settings description into register writes on the device held in
 * `device`, and builds the gate objects (`GateImplEx`) and the serialisable `acquiInfo` metadata
 * that acquisition later reads. `configure` is the main path: it wraps boosted TFM salvos, numbers
 * consecutive physical shots into one range per non-empty salvo, then programs sampling, TFM,
 * gates, gains, filters, decimation and per-shot emission, reception and TCG, and finally the
 * trigger and coder use. The `configurePartial` methods later patch one salvo of that state; most
 * of them stop a running acquisition and restart it in the same mode afterwards. `agregator`,
 * `gateAcquireBySalvo` and `acquiInfo` are shared by every method, so `configure` must run before
 * any partial update or gate query.
 */
package fr.m2m.hal.platform;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.deli.application.errtrace.AppliException;
import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.filtresiir.FiltresIirComputer;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.ISettingsGeneratorPanther;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.tfm.settings.decimation.FullSettingsDataGenericSalvoAgregator;
import fr.m2m.hal.fw.tfm.settings.decimation.SalvoTFMEmissionDecimator;
import fr.m2m.hal.platform.access.acquimodel.AcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.ObjectFactory;
import fr.m2m.hal.platform.access.acquimodel.PorteAcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.RafaleAcquiInfo;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ECoderInput;
import fr.m2m.hal.settings.data.interfaces.base.ECoderTopDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.base.ESignalType;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.EThresholdType;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderInput;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITCGPoint;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;
import fr.m2m.maths.Zone2D;
import fr.m2m.multi2000.sequencer.Coder;
import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.deviceinterface.ETFMMode;
import fr.multi2000.deviceinterface.TFMSettingsBase;

import java.beans.PropertyVetoException;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implémente un générateur de paramètres pour Panther.
 */
public class SettingsGeneratorStandard implements ISettingsGeneratorPanther
{
    /**
     * `acquiInfo` is created once here and only ever cleared and refilled afterwards, so any
     * caller holding the object returned by `getAcquiInfo` sees each later reconfiguration.
     */
    public SettingsGeneratorStandard(PantherDevice device, PlatformPanther platform)
    {
        this.device = device;
        this.platform = platform;
        acquiInfo = objectFactory.createAcquiInfo();
    }

    /**
     * Full configuration. Range indices used on the device are positions among non-empty salvos,
     * not positions in the salvo list. `PropertyVetoException` and `AppliException` raised by the
     * device or the gates are rethrown wrapped in `RuntimeException`. With an empty salvo list the
     * method returns after clearing the ranges and configuring the coder, so no parameters are
     * sent and neither the trigger nor `configureAcqui` runs.
     */
    @Override
    public void configure(IFullSettingsData isds)
    {

        // From here on, `settings` is the wrapper that `createSettingsWithEmissionDecimator`
        // builds. Boosted TFM salvos are therefore programmed through their decimating view, and
        // `agregator` wraps that view rather than the caller's object.
        isds = createSettingsWithEmissionDecimator((IFullSettingsDataGeneric) isds);

        final IFullSettingsDataGeneric settings = (IFullSettingsDataGeneric) isds;

        try
        {
            // The aggregator becomes the current settings returned by `getCurrentSettings`, and
            // every partial update later writes into it through `setPartialSettings`.
            agregator = new FullSettingsDataGenericAgregator(settings);
            
            // Ranges left from a previous configuration are cleared first, so range numbers
            // restart at 0 and `addPlage` below can assign them in order.
            device.removeAllPlage();

            //Activer les entrées Coder sur Panther
            configureCoder(agregator.getCoder());
            
            // Traiter le cas particulier ou il n'y a pas de tir
            if (settings.getSalvoes().size() == 0)
                return;

            // Début transmission paramètres
            device.startSendParam();

            
            // Création des plages de tir
            int currentShot = 0;
            // `currentShot` is the next free physical shot number across all ranges.
            // `currentRange` counts only salvos that have at least one timeslot.
            int currentRange = 0;
            int nbGates = 0;

            // appelle la librairie sérialisation pour la sauvegardes des paramètres Rafales
            gateAcquireBySalvo = new GateImplEx[settings.getSalvoes().size()][];
            // The rafale list is emptied so that its index matches `currentRange`. The second loop
            // fetches `acquiInfo.getRafale().get(currentRange)`, which relies on the two loops
            // skipping exactly the same empty salvos.
            acquiInfo.getRafale().clear();
            for (ISalvoBase salvo : settings.getSalvoes())
            {
                int nbShots = salvo.getTimeslotCount();
                
                // Ignorer les salve vides
                if (nbShots == 0)
                    continue;

                // appelle la librairie sérialisation pour la sauvegardes des paramètres Rafales
                RafaleAcquiInfo rafaleAcquiInfo = objectFactory.createRafaleAcquiInfo();
                acquiInfo.getRafale().add(rafaleAcquiInfo);
                rafaleAcquiInfo.setNbTirTotal(nbShots);

                // Each range receives consecutive physical shot numbers. With salvo sizes 3, 0 and
                // 2, range 0 gets shots [0, 1, 2], the empty salvo is skipped, and range 1 gets
                // [3, 4].
                int[] aiShotPositions = new int[nbShots];

                // Pour chaque timeslot...
                for (int q = 0; q < nbShots; q++)
                {
                    aiShotPositions[q] = currentShot + q;
                }

                currentShot += nbShots;

                // Registers the shot list for this range. `getNumTirPlage(range)` returns these
                // numbers later for the gates and for partial updates.
                device.addPlage(currentRange, aiShotPositions);

                // Gate salvos get one slot per declared gate. Any other salvo kind gets a single
                // slot, which holds the capture gate built in the second loop. `nbGates` sums
                // these counts to size `gateAcquire`.
                if (salvo instanceof ISalvo)
                {
                    int nbGate = ((ISalvo) salvo).getGates().size();
                    nbGates += nbGate;
                    gateAcquireBySalvo[currentRange] = new GateImplEx[nbGate];
                } else
                {
                    gateAcquireBySalvo[currentRange] = new GateImplEx[1];
                    nbGates += 1;
                }
                currentRange++;
            }

            // Mettre à jour les plages dans la carte
            if (currentRange > 0)
            {
                // Commits the range layout to the device before any per-range parameter is
                // written.
                device.allPlagesSet();
                
                // Flat list of every gate in range order. `gateCpt` in the second loop indexes it,
                // and that same counter becomes each gate's global index.
                this.gateAcquire = new GateImplEx[nbGates];
                // Balancing gains depend only on the transducer calibrations, so they are written
                // once for all ranges.
                configureAmplitudeBalancing(settings.getTransducerCalibrations());

                // Nombre total de tirs de toutes les plages
                int nbTotalShots = currentShot;

                //Salvos
                currentRange = 0;
                // Both counters restart at 0 so the second pass walks the same range numbers and
                // physical shot numbers that the first pass assigned.
                currentShot = 0;
                
                //Portes
                int gateCpt = 0;

                //Parcourt des salvos
                for (ISalvoBase salvo : settings.getSalvoes())
                {
                    // Les salves vides n'ont ni plage ni rafale
                    if (salvo.getTimeslotCount() == 0)
                        continue;

                    //Récupération du RafaleAcquiInfo associé
                    RafaleAcquiInfo rafaleAcquiInfo = acquiInfo.getRafale().get(currentRange);

                    // The salvo gives its sampling frequency in MHz. The device takes Hz, so 50
                    // becomes 50 000 000. The MHz value is kept for the IIR coefficient
                    // computation below.
                    double tyflexSamplingFrequency = salvo.getTransducerReception().getSamplingFrequency();
                    double samplingFrequency = tyflexSamplingFrequency * 1000000.0;
                    
                    // Configurer la vitesse de transmission pour la salve courante
                    device.setFrequenceNumerisaton(currentRange, samplingFrequency);
                    // The sampling delay programmed for the range is the salvo delay plus its
                    // offset. `configurePartialSampling` recomputes the same sum when the offset
                    // changes.
                    device.setRetardNumerisation(currentRange, salvo.getSamplingDelay() + salvo.getSamplingDelayOffset());
                    device.setLongueurNumerisation(currentRange, salvo.getSamplingDepth());
                    // Phased-array type by default. The TFM branch below overwrites it with the
                    // TFM type.
                    rafaleAcquiInfo.setTypeReglage(IRafaleAcquiInfo.ETypeReglage.REGLAGE_PA.ordinal());

                    // Configuration du filtre TFM
                    if (salvo instanceof ISalvoTFM)
                    {
                        ISalvoTFM salvoTFM = (ISalvoTFM) salvo;
                        int nbTir = salvo.getTimeslotCount();
                        // The reception channel count is taken from timeslot 0 only and is used
                        // both for the TFM mode and to size the TFM capture arrays.
                        int nbChannelReception = salvo.getTimeslot(0).getReceptionActiveChannels().size();

                        TFMSettingsBase settingsData = createTFMSettings(nbTir, nbChannelReception, salvoTFM);
                        // The TFM settings object built from the salvo is handed to the device and
                        // then reused by `configureDacTFM`, which needs its pixel width to size
                        // the TCG column arrays.
                        device.setModeTFM(currentRange, ETFMMode.TFM_FULL_RECEPT, nbChannelReception, settingsData);

                        configureDacTFM(salvoTFM, currentRange, settingsData);
                        rafaleAcquiInfo.setNbVoiesReception(nbChannelReception);
                        rafaleAcquiInfo.setTfmWidth(salvoTFM.getPixelXCount());
                        rafaleAcquiInfo.setTfmHeight(salvoTFM.getPixelYCount());
                        rafaleAcquiInfo.setTypeReglage(IRafaleAcquiInfo.ETypeReglage.REGLAGE_TFM.ordinal());
                    }
                    
                    // Sélecteur de decimation
                    int decimationFactor = Integer.MAX_VALUE;
                    //Délai max à la réception
                    double maxDelayReception = -1.0;
                    
                    //Parcourt des portes du Salvo (GateImpl)
                    if (salvo instanceof ISalvo)
                    {
                        // Position of the gate within this salvo, used as the second index of
                        // `gateAcquireBySalvo` and of the rafale's gate list.
                        int gateCptSalv = 0;
                        //Récupération de l'objet salvo
                        ISalvo salv = (ISalvo) salvo;
                        //Nombre de portes par Salvo
                        int nbGate = salv.getGates().size();

                        ESignalType mode = salv.getSignalType();

                        // Envelope turns both rectification and envelope detection on. HF turns
                        // both off. Any other signal type aborts the whole configuration with a
                        // `RuntimeException`.
                        switch (mode)
                        {
                            case ENVELOPE:
                                // Redresser
                                device.setModeRedresse(currentRange, true);

                                // Détection d'enveloppe
                                device.setModeEnveloppe(currentRange, true);
                                break;
                            case HF:
                                // Pas de redressement
                                device.setModeRedresse(currentRange, false);

                                // Pas de détection d'enveloppe
                                device.setModeEnveloppe(currentRange, false);
                                break;
                            default:
                                throw new RuntimeException("Signal Type unknown : " + mode.name());
                        }

                        // Keeps the smallest decimation factor declared by any gate of the salvo.
                        // For example, factors {4, 8} and {2} give 2. If no gate declares a
                        // factor, the value stays `Integer.MAX_VALUE`, and the later check turns
                        // compression off.
                        for (int i = 0; i < nbGate; i++)
                        {
                            Set<Integer> decimationFactorList = salv.getGates().get(i).getDecimationFactors();
                            for (int factor : decimationFactorList)
                            {
                                if (factor < decimationFactor)
                                    decimationFactor = factor;
                            }
                        }

                        // Si aucun facteur de décimation supérieur à 1 trouvé, désactiver la décimation
                        if (decimationFactor > 1)
                        {
                            device.setCompressionActif(currentRange, true);
                            device.setCompressionFactor(currentRange, decimationFactor);
                        } 
                        else
                            device.setCompressionActif(currentRange, false);
                        
                        // Gates are visited in list order, except that a seg gate (id 31) placed
                        // last is moved to second position. For gates [G0, G1, G31]: g=0 uses G0;
                        // at g=1 the last id is 31, so `idxDiminueTCG` jumps to 2 and G31 is used,
                        // then reset to 1; g=2 uses G1. The processing order is therefore G0, G31,
                        // G1.
                        int idxDiminueTCG = 0;
                        boolean isIdSeg = false;
                        
                        // Parcourir les portes
                        for (int g = 0; g < nbGate; g++)
                        {
                            PorteAcquiInfo porteAcquiInfo = objectFactory.createPorteAcquiInfo();
                            rafaleAcquiInfo.getPorte().add(porteAcquiInfo);

                            // Si seg, on passe la 1ere porte et on passe à la 2nde
                            // L'id de la 2nde porte en seg correspond à l'id de la dernière porte
                            if (!isIdSeg && idxDiminueTCG == 1)
                            {
                                // Récupération de l'id
                                int idGate = salv.getGates().get(nbGate - 1).getId();

                                // Si id = 31 donc seg
                                if (idGate == 31)
                                {
                                    isIdSeg = true;
                                    idxDiminueTCG = nbGate - 1;
                                }
                            }

                            //Instanciation gate
                            GateImplEx gate = new GateImplEx();
                            // The same gate object is stored both in the flat list and in the
                            // per-salvo table, so later changes through either view reach the same
                            // gate.
                            this.gateAcquire[gateCpt] = gate;
                            // Ajout de la porte dans la bonne rafale
                            this.gateAcquireBySalvo[currentRange][gateCptSalv] = gate;
                            //Initialisation espace mémoire 
                            gate.init(salvo.getTimeslotCount());
                            //Activation de la porte
                            gate.setActive(true);
                            //Numéro du salvo
                            gate.setNumRafale(currentRange);
                            //Numéro global de la porte
                            gate.setIndex(gateCpt);
                            
                            //Récupération de la porte de f(id)
                            IGate gateFromId = salv.getGates().get(idxDiminueTCG);
                            //Configuration des paramètres acquisition
                            configureGate(currentRange, gateCptSalv, gateFromId, gate, true, decimationFactor);

                            // All three counters advance together. `gateCptSalv` follows the
                            // processing order, not the list order of `idxDiminueTCG`, so
                            // per-salvo slots hold gates in the reordered sequence.
                            idxDiminueTCG++;
                            gateCpt++;
                            gateCptSalv++;

                            // Si on utilise id = 31 donc seg
                            if (gateFromId.getId() == 31)
                            {
                                // Porte seg traitée : reprendre à la 2nde porte
                                isIdSeg = true;
                                // After the seg gate is handled, processing resumes at list index
                                // 1. This also covers a seg gate placed first in the list.
                                idxDiminueTCG = 1;
                            }
                        }
                        // Largest reception delay over every timeslot and active channel of the
                        // salvo. `setRetardReception` uses it as a common reference so that all
                        // shots of the range are aligned to the same value.
                        maxDelayReception = getDelayReceptionMax(salv);
                    } else
                    {
                        // Salvos without gates get one capture gate covering the whole sampling
                        // depth of every shot. It is marked with capture id 32 and, for TFM
                        // salvos, may store the full matrix capture.
                        int nbTimeslot = salvo.getTimeslotCount();
                        
                        GateImplEx gate = new GateImplEx(nbTimeslot);
                        // Ajout de la porte dans la collection
                        this.gateAcquire[gateCpt] = gate;
                        // Ajout de la porte dans la bonne rafale
                        this.gateAcquireBySalvo[currentRange][0] = gate;
                        
                        gate.init(nbTimeslot);
                        gate.setActive(true);
                        
                        //Récupération des tableaux de start, width, height
                        double[] gStart = gate.getStarts();
                        double[] gWidth = gate.getWidths();
                        double[] gHeight = gate.getHeights();
                        
                        int[] gStartPoint = new int[gStart.length];
                        int[] gWidthPoint = new int[gStart.length];
                        int[] gHeightBins = new int[gStart.length];
                        
                        for (int timeslotIndex = 0; timeslotIndex < nbTimeslot; timeslotIndex++)
                        {
                            //La porte de capture sera activée de 0 à la profondeur
                            gStart[timeslotIndex] = 0;
                            gWidth[timeslotIndex] = salvo.getSamplingDepth();

                            gHeight[timeslotIndex] = 0;
                            // Start is 0 points and width is the full depth converted at
                            // decimation 1. For example, 100 MHz and a depth of 20 give a width of
                            // 2000 points.
                            gStartPoint[timeslotIndex] = computeGateSampleCount(salvo.getTransducerReception().getSamplingFrequency(),
                                                             0,
                                                             1);
                            gWidthPoint[timeslotIndex] = computeGateSampleCount(salvo.getTransducerReception().getSamplingFrequency(), salvo.getSamplingDepth(), 1);
                            gHeightBins[timeslotIndex] = 0;
                        }
                        
                        gate.setHeightBins(gHeightBins);
                        gate.setStartPoints(gStartPoint);
                        gate.setWidthPoints(gWidthPoint);

                        // The gate covers every physical shot of the range. Relative ids are
                        // computed against the total shot count of all ranges.
                        int[] aindicePhysicalShots = device.getNumTirPlage(currentRange);
                        // Porte particulière : tous les tirs de la plage
                        gate.setIndicePhysicalShots(aindicePhysicalShots);

                        // id relatif : 0 à nbTirs
                        gate.setRelativeShotIds(aindicePhysicalShots, nbTotalShots);
                        // La porte de capture est une porte particulière (id=32)
                        gate.setIdCapture(32);
                        // The global index of this gate is the same `gateCpt` value used to place
                        // it in `gateAcquire`.
                        gate.setIndex(gateCpt); 
                        gate.setNumRafale(currentRange); 
                        gate.setSaveMaxHard(false); 
                        gate.setConditionStockageAscan(2); //SAVE_NO_NOK
                        gate.setSaveAscan(false);
                        gate.setSaveAD(false);
                        
                        //Capture de la FMC si elle est activée
                        if (salvo instanceof ISalvoTFM)
                            gate.setSaveElem(((ISalvoTFM) salvo).isFMCEnabled());
                        else
                            gate.setSaveElem(false);
                        
                        //Type de porte : évaluation du max
                        gate.setMode(0);
                        gate.setIndicePhysicalShots(device.getNumTirPlage(currentRange));
                        // Capture is recorded without decimation, as factor 1.
                        gate.getCompressionCapture().add(1);

                        PorteAcquiInfo porteAcquiInfo = objectFactory.createPorteAcquiInfo();
                        rafaleAcquiInfo.getPorte().add(porteAcquiInfo);

                        // The metadata marks a TFM save for this capture gate and mirrors whether
                        // element A-scans (FMC) are saved.
                        porteAcquiInfo.setSaveTFM(true);
                        porteAcquiInfo.setSaveAscanElem(gate.getSaveElem());

                        gateCpt++;
                    }

                    //Réception : gain général, gain numérique, gain tir par tir
                    device.setGainGeneral(currentRange, salvo.getAnalogicGainOnElementaryChannel());
                    // The device receives a single digital gain per range, equal to the sum of the
                    // two numeric gains on the sum. For example, 6 and 4 give 10.
                    double sumNumericGain = salvo.getFirstNumericGainOnSum() + salvo.getSecondNumericGainOnSum();
                    device.setGainNumerique(currentRange, sumNumericGain);

                    //Fréquence de tir PRF
                    int shotFrequency = (int) (salvo.getPRF() * 1000000.0);
                    // The PRF is scaled by 1e6 and truncated to an int. For example, 0.0025 gives
                    // 2500.
                    device.setFrequenceTir(currentRange, shotFrequency);
                    double generalTension = salvo.getTransducerEmission().getPulseTension();
                    device.setTensionGenerale(currentRange, generalTension);
                    double generalWidth = salvo.getTransducerEmission().getPulseWidth();
                    device.setLargeurPulseGenerale(currentRange, generalWidth);

                    // Configurer le moyennage
                    EAverageMode averageMode = salvo.getTransducerReception().getAverageMode();
                    averageMode.getPower();
                    // Only the step of the averaging mode is used. A step of 1 or less disables
                    // channel averaging, while 4 enables it with value 4.
                    int sampleCount = averageMode.getStep();
                    if (sampleCount > 1)
                    {
                        device.setAverageChannelEnable(currentRange, true);
                        device.setAverageChannelValue(currentRange, sampleCount);
                        // Mode moyennage, uniquement un modèle est implémenté pour l'instant
                        device.setAverageChannelMode(currentRange, 0);
                    } else
                    {
                        device.setAverageChannelEnable(currentRange, false);
                    }

                    //Filtre IIR
                    if (salvo.getFIR().getFIRMode() == EFIRMode.FIR_OFF)
                    {
                        // With the filter off, null coefficients are written for the range.
                        device.setCoeffIir(null, currentRange);
                    } else
                    {
                        FiltresIirComputer fic = new FiltresIirComputer();
                        FiltresIirComputer.FiltresIirConsign ficc = new FiltresIirComputer.FiltresIirConsign();
                        EFIRMode fsm = salvo.getFIR().getFIRMode();

                        ficc.tyepFiltre = 1;

                        // Cut-off frequencies default to the limits of the device's IIR filter.
                        // High-pass replaces only the low cut-off, low-pass only the high cut-off,
                        // band-pass both, and any other mode keeps both limits.
                        ficc.freqCoupureBasMHz = device.getMux().getFiltreIIRPanther().getFreqCoupureMin();
                        ficc.freqCoupureHautMHz = device.getMux().getFiltreIIRPanther().getFreqCoupureMax();
                        switch (fsm)
                        {
                            case FIR_HIGHPASS:
                                ficc.freqCoupureBasMHz = salvo.getFIR().getMinFrequency();
                                break;
                            case FIR_LOWPASS:
                                ficc.freqCoupureHautMHz = salvo.getFIR().getMaxFrequency();
                                break;
                            case FIR_BANDPASS:
                                ficc.freqCoupureBasMHz = salvo.getFIR().getMinFrequency();
                                ficc.freqCoupureHautMHz = salvo.getFIR().getMaxFrequency();
                                break;
                            default:
                                break;
                        }

                        // Coefficients are computed from the sampling frequency in MHz, not from
                        // the Hz value written to the device.
                        int[] iircoeffs = fic.computeCoeff(ficc, tyflexSamplingFrequency);
                        device.setCoeffIir(iircoeffs, currentRange);
                    }

                    // One beam-balancing gain per timeslot, read by timeslot number in the shot
                    // loop below. The array needs at least `getTimeslotCount()` entries.
                    double [] aibeamBalancingGain = salvo.getBeamBalancingGains();

                    // Activation de la décimation
                    if(decimationFactor == Integer.MAX_VALUE || decimationFactor == 1)
                    {
                        // Compression is enabled only for a real factor above 1. `MAX_VALUE` means
                        // no gate declared a factor, and non-gate salvos always take this path.
                        // When enabled, the sampling length is written again as the undecimated
                        // physical length.
                        device.setCompressionActif(currentRange, false);
                    }
                    else 
                    {
                        // Mise à jour du registre de décimation
                        device.setCompressionActif(currentRange, true);
                        device.setCompressionFactor(currentRange, decimationFactor);

                        // Paramétrage de la longueur physique (sans décimation)
                        device.setLongueurNumerisation(currentRange, salvo.getSamplingDepth());
                    }
                    
                    // The range-level DAC is turned off. Each shot then turns its own digital DAC
                    // off, and `configureDacNumerique` may turn it back on when a TCG curve is
                    // present.
                    device.setDacEnable(currentRange, false);

                    int nbTir = salvo.getTimeslotCount();

                    // Configuration de chaque tir
                    for (int timeslotNumber = 0; timeslotNumber < nbTir; timeslotNumber++)
                    {
                        ITimeslotBase timeslot = salvo.getTimeslot(timeslotNumber);
                        
                        // `currentShot` is the physical shot number, continuing from the previous
                        // range, so shot-level registers never overlap between ranges.
                        device.setDacNumeriqueActif(currentShot, false);

                        // Emission
                        int emissionActiveId = 0;
                        // Logical emission elements are mapped to physical ones through the
                        // emission transducer mapping. They are stored at successive slots 0, 1,
                        // 2… in the order the active channels are returned.
                        for (int emiPastil : timeslot.getEmissionActiveChannels())
                        {
                            int physicalEmiPastil = salvo.getTransducerEmission().getChannelMapping(emiPastil);
                            device.setPastilleEmission(currentShot, emissionActiveId, physicalEmiPastil);
                            device.setPulseEnable(currentShot, emissionActiveId, true);

                            // Délai émission
                            double emissionDelay = timeslot.getEmissionDelay(emiPastil);
                            // The per-element emission delay is written with both the range and
                            // the physical shot, at the same slot index used for the element.
                            device.setRetardEmissionDetail(currentRange, currentShot, emissionActiveId, emissionDelay);

                            emissionActiveId++;
                        }

                        // Reception
                        int receptionActiveId = 0;
                        // Reception elements are mapped the same way through the reception
                        // transducer mapping, and each slot is also enabled for summation.
                        for (int recPastil : timeslot.getReceptionActiveChannels())
                        {
                            int physicalRecPastil = salvo.getTransducerReception().getChannelMapping(recPastil);

                            // Numéro pastille réception
                            device.setPastilleReception(currentShot, receptionActiveId, physicalRecPastil);
                            device.setSommeEnable(currentShot, receptionActiveId, true);

                            receptionActiveId++;
                        }

                        // Nombre de voies de réception actives du premier tir
                        if (timeslotNumber == 0)
                            rafaleAcquiInfo.setNbVoiesReception(receptionActiveId);

                        // Délai réception
                        //Correction des délais de reception (valeurs par rapport à la voie qui recoit le + tard)
                        setRetardReception(timeslot, currentShot, maxDelayReception);

                        // Gain numérique
                        device.setGainNumeriqueTir(currentShot, aibeamBalancingGain[timeslotNumber]);

                        // Configurer la courbe TCG si besoin
                        // RAFFINER COMPARAISON POUR D'AUTRES TYPES DE TimeSlot        
                        if (timeslot instanceof ITimeslot)
                        {

                            // TCG is handled only for `ITimeslot` shots. A synchronised curve is
                            // tied to the last gate of a gate salvo, with gate bounds shifted by
                            // the salvo sampling delay. A shot without a curve gets its digital
                            // DAC disabled.
                            ITCGCurve curve = ((ITimeslot) timeslot).getTCGCurve();
                            if (curve != null)
                            {
                                IGate gate2Sync = null;
                                if (curve.isSynchronized() && salvo instanceof ISalvo)
                                {
                                    int nbGate = ((ISalvo) salvo).getGates().size();
                                    gate2Sync = ((ISalvo) salvo).getGates().get(nbGate - 1);
                                }

                                //Création TCG sur Panther
                                configureDacNumerique(gate2Sync, curve, currentShot, salvo.getSamplingDelay(), samplingFrequency, timeslotNumber);
                            } else
                            {
                                // Suppression du DAC pour les tirs
                                configureDacNumerique(null, null, currentShot, 0.0, samplingFrequency, timeslotNumber);
                            }
                        }
                        // Physical shot numbers keep increasing across ranges, matching the
                        // numbering assigned in the first loop.
                        currentShot++;
                    }

                    currentRange++;
                }
            }

            // Ends the parameter transmission started before the ranges. The trigger and coder-use
            // settings are written afterwards.
            device.stopSendParam();

            // Configuration du trigger d'acquisition
            configureTrigger(agregator.getTrigger());

            // Affecter les traitements aux porte utilisateur
            configureAcqui(agregator);
        } catch (PropertyVetoException e)
        {
            throw new RuntimeException(e);
        } catch (AppliException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies one partial update to the salvo it names. `configure` must have run first, because
     * every handler reads `agregator` or `gateAcquireBySalvo`.
     */
    public void configurePartial(IPartialSettingsGeneratorData partialSettingsGeneratorData)
    {
        configurePartialInternal(partialSettingsGeneratorData);
    }

    /**
     * Updates are applied one after the other in list order. Each update that stops a running
     * acquisition restarts it before the next one runs.
     */
    public void configurePartial(List<IPartialSettingsGeneratorData> partialSettingsGeneratorDataList)
    {
        for (IPartialSettingsGeneratorData s : partialSettingsGeneratorDataList)
        {
            configurePartialInternal(s);
        }
    }

    /**
     * Dispatch follows the order of the `instanceof` tests, and the first match wins.
     * `IPartialSettingsUT` is accepted by the emission and PRF handlers, so its test must stay
     * ahead of theirs for the UT handler to run. Checked exceptions are wrapped in
     * `RuntimeException`, and an unmatched type raises `HALSettingsGeneratorDataInvalidException`.
     */
    private void configurePartialInternal(IPartialSettingsGeneratorData partialSettingsGeneratorData)
    {
        try
        {
            if (partialSettingsGeneratorData instanceof IPartialSettingsAcquisitionTrigger)
            {
                configurePartialTrigger((IPartialSettingsAcquisitionTrigger) partialSettingsGeneratorData);
            } else if (partialSettingsGeneratorData instanceof IPartialSettingsGain)
            {
                configurePartialGain((IPartialSettingsGain) partialSettingsGeneratorData);
            } else if (partialSettingsGeneratorData instanceof IPartialSettingsGates)
            {
                configurePartialGates((IPartialSettingsGates) partialSettingsGeneratorData);
            } else if (partialSettingsGeneratorData instanceof IPartialSettingsUT)
            {
                configurePartialUT((IPartialSettingsUT) partialSettingsGeneratorData);
            } else if (partialSettingsGeneratorData instanceof IPartialSettingsTransducerEmission)
            {
                configurePartialTransducerEmission((IPartialSettingsTransducerEmission) partialSettingsGeneratorData);
            } else if (partialSettingsGeneratorData instanceof IPartialSettingsPRF)
            {
                configurePartialPRF((IPartialSettingsPRF) partialSettingsGeneratorData);
            } else if (partialSettingsGeneratorData instanceof IPartialSettingsDataStreamEnabled)
            {
                configurePartialStream((IPartialSettingsDataStreamEnabled) partialSettingsGeneratorData);
            } else if (partialSettingsGeneratorData instanceof IPartialSettingsSampling)
            {
                configurePartialSampling((IPartialSettingsSampling) partialSettingsGeneratorData);
            } else
                throw new HALSettingsGeneratorDataInvalidException("Unknown partial settings type");
        } catch (AppliException e)
        {
            throw new RuntimeException(e);
        } catch (PropertyVetoException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Updates the range gains without stopping acquisition. The salvo index is used directly as
     * the device range number.
     */
    private void configurePartialGain(IPartialSettingsGain partialSettingsGain) throws AppliException
    {
        this.agregator.setPartialSettings(partialSettingsGain);

        int currentRange = partialSettingsGain.getSalvoIdx();

        double sumNumericGain = partialSettingsGain.getFirstNumericGainOnSum() + partialSettingsGain.getSecondNumericGainOnSum();
        device.setGainGeneral(currentRange, partialSettingsGain.getAnalogicGainOnElementaryChannel());
        device.setGainNumerique(currentRange, sumNumericGain);

        double[] aibeamBalancingGain = partialSettingsGain.getBeamBalancingGain();
        // Beam-balancing gains are matched to the range's physical shots by position. The gain
        // array must have at least as many entries as the range has shots.
        int[] aiNbShot = device.getNumTirPlage(currentRange);
        for (int i = 0; i < aiNbShot.length; i++)
            device.setGainNumeriqueTir(aiNbShot[i], aibeamBalancingGain[i]);
    }

    /**
     * Writes the new PRF with the same scaling and truncation as `configure`. A running
     * acquisition is stopped around the write and restarted in its previous mode.
     */
    private void configurePartialPRF(IPartialSettingsPRF partialSettingsPRF) throws AppliException
    {
        this.agregator.setPartialSettings(partialSettingsPRF);

        int currentRange = partialSettingsPRF.getSalvoIdx();

        //Fréquence de tir PRF
        int shotFrequency = (int) (partialSettingsPRF.getPRF() * 1000000.0);

        // The current mode is captured before `stop`, so the restart uses the mode that was active
        // and not whatever remains after stopping.
        boolean restart = false;
        EAcquisitionMode mode = null;
        if (platform.isStarted())
        {
            restart = true;
            mode = platform.getCurrentMode();

            // arret acquisition
            platform.stop();
        }
        device.setFrequenceTir(currentRange, shotFrequency);

        if (restart)
        {
            // redémarrage de l'acqui
            platform.start(mode);
        }
    }

    /**
     * Stops acquisition once for the whole UT update. The nested emission and PRF calls then find
     * the platform stopped and do not restart it themselves. Only the final block restarts it.
     */
    private void configurePartialUT(IPartialSettingsUT partialSettingsUT) throws AppliException
    {
        this.agregator.setPartialSettings(partialSettingsUT);

        boolean restart = false;
        EAcquisitionMode mode = null;
        if (platform.isStarted())
        {
            restart = true;
            mode = platform.getCurrentMode();

            // arret acquisition
            platform.stop();
        }

        // The UT settings object is passed as emission settings and as PRF settings, so pulse
        // voltage, pulse width and PRF are rewritten along with the reception parameters.
        configurePartialTransducerEmission(partialSettingsUT);
        configurePartialPRF(partialSettingsUT);

        int currentRange = partialSettingsUT.getSalvoIdx();

        //Attention Modification Panther : changement unité (ticks ->)
        double tyflexSamplingFrequency = partialSettingsUT.getTransducerReception().getSamplingFrequency();
        double samplingFrequency = tyflexSamplingFrequency * 1000000.0;
        // Same MHz to Hz conversion as `configure`. The MHz value is kept for the IIR coefficients
        // below.
        device.setFrequenceNumerisaton(currentRange, samplingFrequency);

        // Mise à jour du moyennage 
        int nb = partialSettingsUT.getTransducerReception().getAverageMode().getStep();
        if (nb > 1)
        {
            device.setAverageChannelEnable(currentRange, true);
            device.setAverageChannelValue(currentRange, nb);
            // Mode moyennage, uniquement un modèle est implémenté pour l'instant
            device.setAverageChannelMode(currentRange, 0);
        } else
        {
            device.setAverageChannelEnable(currentRange, false);
        }

        //Filtre IIR
        IFIR fir = partialSettingsUT.getFIR();

        // IIR filter update, identical in rule to `configure`: device limits by default,
        // overridden by the FIR min and/or max frequency depending on the mode.
        if (fir.getFIRMode() == EFIRMode.FIR_OFF)
        {
            device.setCoeffIir(null, currentRange);
        } else
        {
            FiltresIirComputer fic = new FiltresIirComputer();
            FiltresIirComputer.FiltresIirConsign ficc = new FiltresIirComputer.FiltresIirConsign();
            EFIRMode fsm = partialSettingsUT.getFIR().getFIRMode();

            ficc.tyepFiltre = 1;

            ficc.freqCoupureBasMHz = device.getMux().getFiltreIIRPanther().getFreqCoupureMin();
            ficc.freqCoupureHautMHz = device.getMux().getFiltreIIRPanther().getFreqCoupureMax();
            switch (fsm)
            {
                case FIR_HIGHPASS:
                    ficc.freqCoupureBasMHz = fir.getMinFrequency();
                    break;
                case FIR_LOWPASS:
                    ficc.freqCoupureHautMHz = fir.getMaxFrequency();
                    break;
                case FIR_BANDPASS:
                    ficc.freqCoupureBasMHz = fir.getMinFrequency();
                    ficc.freqCoupureHautMHz = fir.getMaxFrequency();
                    break;
                default:
                    break;
            }

            int[] iircoeffs = fic.computeCoeff(ficc, tyflexSamplingFrequency);
            device.setCoeffIir(iircoeffs, currentRange);
        }

        if (restart)
        {
            // redémarrage de l'acqui
            platform.start(mode);
        }
    }

    /**
     * Rewrites only the general pulse voltage and width of the range. Acquisition is not stopped
     * here, and when this is called from `configurePartialUT` the caller has already stopped it.
     */
    private void configurePartialTransducerEmission(IPartialSettingsTransducerEmission partialSettingsTransducerEmission)
        throws AppliException
    {
        this.agregator.setPartialSettings(partialSettingsTransducerEmission);

        int currentRange = partialSettingsTransducerEmission.getSalvoIdx();

        double generalTension = partialSettingsTransducerEmission.getTransducerEmission().getPulseTension();
        double generalWidth = partialSettingsTransducerEmission.getTransducerEmission().getPulseWidth();

        device.setTensionGenerale(currentRange, generalTension);
        device.setLargeurPulseGenerale(currentRange, generalWidth);
    }

    /**
     * Rebuilds every gate of one salvo from the new list and updates its metadata. The global gate
     * indices continue from the old first gate's index, and `updateGate` forces `getGates` to
     * rebuild the flat list. A seg gate also re-programs the digital DAC of every shot in the
     * range.
     */
    private void configurePartialGates(IPartialSettingsGates partialSettingsGates) throws AppliException,
        PropertyVetoException
    {
        this.agregator.setPartialSettings(partialSettingsGates);

        int currentRange = partialSettingsGates.getSalvoIdx();

        final List<IGate> newGates = partialSettingsGates.getGates();
        int nbGates = newGates.size();
        int nbGateOld = gateAcquireBySalvo[currentRange].length;

        // Mode bi-sonde (seg) déjà traité
        boolean seg = false;
        boolean restart = false;
        EAcquisitionMode mode = null;

        // Iteration sur les portes pour former la collection
        RafaleAcquiInfo rafaleAcquiInfo = acquiInfo.getRafale().get(currentRange);
        // The index of the old first gate is read before the slot array is replaced. New gates are
        // numbered from it, so the salvo keeps the global index range it had.
        int pfId = gateAcquireBySalvo[currentRange][0].getIndex();

        // Marks the flat gate list as stale. `getGates` rebuilds it from `gateAcquireBySalvo` on
        // its next call.
        updateGate = true;

        // Gate metadata and gate slots are emptied and resized before the loop, because
        // `configureGate` fetches both by the same position k.
        rafaleAcquiInfo.getPorte().clear();
        gateAcquireBySalvo[currentRange] = new GateImplEx[nbGates];
        if (platform.isStarted())
        {
            restart = true;
            mode = platform.getCurrentMode();

            // arret acquisition
            platform.stop();
        }

        // Smallest decimation factor over all new gates. For example, {8} and {2, 4} give 2.
        int decimationFactor = Integer.MAX_VALUE;

        // Préparation objetPorteAcquiIndo
        for (int b = 0; b < nbGates; b++)
        {
            PorteAcquiInfo porteAcquiInfo = objectFactory.createPorteAcquiInfo();
            rafaleAcquiInfo.getPorte().add(porteAcquiInfo);

            // Si une décimation n'est pas spécifiée pour une porte, on force la décimation à 1
            Set<Integer> decimationFactorList = newGates.get(b).getDecimationFactors();
            for (int factor : decimationFactorList)
            {
                if (factor < decimationFactor)
                    decimationFactor = factor;
            }
        }

        // With no factor declared anywhere, decimation falls back to 1. Without this fallback
        // `computeGateSampleCount` would divide by `MAX_VALUE` and return 0.
        if (decimationFactor == Integer.MAX_VALUE)
            decimationFactor = 1;

        // Préparation de la structure des portes Ascan
        int i = 0;
        // Same reordering as `configure`: when the last gate has id 31, it is processed second,
        // and list index 1 onward follows.
        for (int k = 0; k < nbGates; k++)
        {
            // Si un mode seg est déjà présent, on repart sur la 2ème porte
            if (!seg && i == 1)
            {
                // Récupération du dernier id (si dernier id = 31 donc seg)
                int lastIdGate = newGates.get(newGates.size() - 1).getId();
                if (lastIdGate == 31)
                {
                    i = newGates.size() - 1;
                }
            }

            // Instanciation d'une nouvelle porte
            GateImplEx hPortesNew = new GateImplEx();
            // Ajout de la porte dans la bonne rafale
            this.gateAcquireBySalvo[currentRange][k] = hPortesNew;
            // Shot count of the range from the device, so each gate's per-shot arrays match the
            // range layout written by `configure`.
            int nbShot = device.getNumTirPlage(currentRange).length;

            // Initialisation d'hAscan et Activation
            hPortesNew.init(nbShot);
            hPortesNew.setActive(true);
            // Numéro du salvo
            hPortesNew.setNumRafale(currentRange);
            // Numéro global de la porte
            hPortesNew.setIndex(pfId);

            // `i` chooses the source gate in the possibly reordered sequence, while k chooses the
            // slot it fills.
            IGate porte = newGates.get(i);

            // Configuration de la porte
            configureGate(currentRange, k, porte, hPortesNew, true, decimationFactor);

            // Passage à la porte suivante
            i++;
            pfId++;

            // Si le mode utilisé est bi-sonde (seg)
            if (porte.getId() == 31)
            {
                // After the seg gate, the list position is reset to 1, and the TCG of every shot
                // is re-synchronised on that gate. Physical shots are assumed consecutive from the
                // range's first shot, and each timeslot of the salvo must be an `ITimeslot`.
                seg = true;
                i = 1;

                // Configurer le DAC numérique des tirs de la plage, synchronisé sur la porte seg
                int idPhyShot = device.getNumTirPlage(currentRange)[0];
                for (int t = 0; t < nbShot; t++)
                {
                    ITCGCurve courb = ((ITimeslot) agregator.getSalvoes().get(currentRange).getTimeslot(t)).getTCGCurve();
                    double frequencyECHMHz = agregator.getSalvoes().get(currentRange).getTransducerReception().getSamplingFrequency() * 1e6;
                    configureDacNumerique(porte,
                                          courb,
                                          idPhyShot++,
                                          this.agregator.getSalvoes().get(currentRange).getSamplingDelay(),
                                          frequencyECHMHz,
                                          t);
                }
            }

            //Capture de la FMC si elle est activée
            if (k == 0 && agregator.getSalvoes().get(currentRange) instanceof ISalvoTFM)
                hPortesNew.setSaveElem(((ISalvoTFM) this.agregator.getSalvoes().get(currentRange)).isFMCEnabled());

        }

        if (restart)
        {
            // redémarrage de l'acqui
            platform.start(mode);
        }
    }

    /**
     * Fills one gate for range `iNumSalvo` and slot `iNumAscan`. It converts the source gate's
     * per-shot start, length and threshold into device points and bins, sets capture and
     * synchronisation links within the salvo, and picks the peak-detection mode. The slot must
     * already hold the gate and its metadata entry, since both are fetched rather than taken from
     * `hPortesNew`.
     */
    private void configureGate(int iNumSalvo, int iNumAscan, IGate iPorte, GateImplEx hPortesNew,
                               boolean configureAscanCapturePorte, int decimationFactor) throws AppliException,
        PropertyVetoException
    {

        int[] indiceTirPhysiqueArray = device.getNumTirPlage(iNumSalvo);

        // Sampling delay of the range, read from its first physical shot. Unsynchronised gate
        // starts are shifted back by this amount.
        double retardNumerisation = device.getRetardNumerisation(indiceTirPhysiqueArray[0]);

        int nbShot = indiceTirPhysiqueArray.length;
        // The device's total shot count serves as the reference when relative shot ids are
        // computed.
        int numPorteCapture = device.getNbTirs();
        GateImplEx hpPorteAffect = gateAcquireBySalvo[iNumSalvo][iNumAscan];

        boolean modePorteCap = false;
        boolean modeSeg = false;

        // Id 32 marks a capture gate and id 31 a seg gate. Both ids drive branches below.
        if (iPorte.getId() == 32)
            modePorteCap = true;
        if (iPorte.getId() == 31)
            modeSeg = true;
        // Prise en compte du retard de numérisation
        double decalageToFStart = retardNumerisation;
        // A synchronised gate keeps its start unchanged.
        if (iPorte.isSynchronized())
            // Porte synchronisée : pas de compensation du retard de numérisation
            decalageToFStart = 0.0;

        // Index de la première porte de la salve
        int idxACapturer = gateAcquireBySalvo[iNumSalvo][0].getIndex();

        // Reference index for synchronisation on the seg gate. It is the salvo's first gate, or
        // the second one when the first has capture id 32.
        boolean isGateCapt = false;
        // Le premier ascan peut être la capture que l'on ignore
        if (gateAcquireBySalvo[iNumSalvo][0].getIdCapture() == 32)
        {
            isGateCapt = true;

            // Mémorisation de l'index de la porte de capture
            idxACapturer = gateAcquireBySalvo[iNumSalvo][1].getIndex();
        }

        // Si on veut configurer la capture
        if (configureAscanCapturePorte)
        {
            // This block runs only when `configureAscanCapturePorte` is true, which every caller
            // in this class passes.
            int[] indiceTirPhysique = device.getNumTirPlage(iNumSalvo);
            hpPorteAffect.setIndicePhysicalShots(indiceTirPhysique);
            hpPorteAffect.setRelativeShotIds(indiceTirPhysique, numPorteCapture);
            hpPorteAffect.setIdCapture(iPorte.getId());
            hpPorteAffect.setSaveElem(false);
            hpPorteAffect.setSaveMaxHard(false);

            // Pas de mode sauvegarde du Ascan
            hpPorteAffect.setConditionStockageAscan(2); //SAVE_NO_NOK
            // Nombre d'échos qu'il doit y avoir dans la porte pour la conserver
            hpPorteAffect.setNbEcho(1);
            hpPorteAffect.setDeltaT(0.25);

            PorteAcquiInfo porteAcquiInfo = this.acquiInfo.getRafale().get(iNumSalvo).getPorte().get(iNumAscan);
            porteAcquiInfo.setNbEcho(1);

            // Whether the gate stores the signal depends on the decimation factor in use.
            boolean sigPerm = iPorte.isSignalEnabled(decimationFactor);
            boolean sigCrete = iPorte.isPeakEnabled();

            // Si la porte est synchronisée
            int idXsynchro = -1;
            int indXsynchroInCapt = -1;
            // A synchronised gate is linked to another gate of the same salvo. For a synchro id
            // other than 31, the gate with that capture id is searched, and its global index and
            // slot position are recorded. When none matches, the id is left unchanged and the
            // position stays -1.
            if (iPorte.isSynchronized())
            {
                idXsynchro = iPorte.getSynchroId();

                // Si synchro sur une autre que la 31
                if (idXsynchro != 31)
                {
                    int h = 0;
                    for (GateImplEx porte : gateAcquireBySalvo[iNumSalvo])
                    {
                        int idCap = porte.getIdCapture();
                        if (idCap == idXsynchro)
                        {
                            idXsynchro = porte.getIndex();
                            indXsynchroInCapt = h;
                            break;
                        }
                        h++;
                    }
                }
                // On le référence à la porte de capture
                else
                {
                    // Synchronisation on id 31 points to the capture reference gate. Its slot
                    // position is 1 when slot 0 holds a capture gate, otherwise 0.
                    idXsynchro = idxACapturer;
                    indXsynchroInCapt = isGateCapt ? 1 : 0;
                }
            }

            //Activer la capture d'Ascan sur cette porte
            if (modePorteCap)
            {
                // Capture d'Ascan pour les portes utilisateur
                hpPorteAffect.setSaveAscan(sigPerm);

                // Active la capture du Max
                hpPorteAffect.setSaveAD(sigCrete);

                // Capture de l'info acquiInfo pour les porte Ascan
                porteAcquiInfo.setSaveAscan(sigPerm);

                // Capture gates (id 32) store the A-scan according to `sigPerm`, record id 32 and
                // take no synchronisation. All other gates never store the A-scan but may record a
                // synchronisation.
                porteAcquiInfo.setSaveAD(sigCrete);

                // Identifiant de la porte
                porteAcquiInfo.setGateId(32);

                porteAcquiInfo.setCompressionFactor(decimationFactor);

            }
            // ON MET A ZERO TOUT CE QUI CONCERNE L'ASCAN
            else
            {
                hpPorteAffect.setSaveAscan(false);
                hpPorteAffect.setSaveAD(sigCrete);

                porteAcquiInfo.setSaveAscan(false);
                porteAcquiInfo.setSaveAD(sigCrete);

                // A seg gate is always recorded with id 31. Any other gate keeps its own id.
                if (modeSeg)
                    porteAcquiInfo.setGateId(31);
                else
                    // Identifiant de la porte
                    porteAcquiInfo.setGateId(iPorte.getId());

                // The metadata receives the slot position of the synchronising gate, and the
                // device gate receives its global index.
                if (idXsynchro >= 0)
                {
                    porteAcquiInfo.setSynchroStart(indXsynchroInCapt);
                    hpPorteAffect.setSynchroStart(idXsynchro);
                }

                porteAcquiInfo.setCompressionFactor(decimationFactor);

            }

            // Porte particulière : tous les tirs
            hpPorteAffect.setIndicePhysicalShots(device.getNumTirPlage(iNumSalvo));

            // The capture decimation list is replaced by the source gate's factors rather than
            // appended to.
            hpPorteAffect.getCompressionCapture().clear();
            Set<Integer> decimationFactors = iPorte.getDecimationFactors();
            for (Iterator<Integer> k = decimationFactors.iterator(); k.hasNext();)
            {
                hpPorteAffect.getCompressionCapture().add(k.next());
            }

        }

        // Modification Panther : frequency numerisation en MHz au lieu de Tyflex en tick
        double frequenceNumerisationMHz = device.getFrequenceNumerisaton(iNumSalvo) / 1000000.0;

        // nombre de points durant lesquels une porte est active
        double hpPorteAffectStartTab[] = hpPorteAffect.getStarts();
        // Per-shot arrays of the gate in physical units: start, width and threshold height.
        double hpPorteAffectWidthTab[] = hpPorteAffect.getWidths();
        double hpPorteAffectHeightTab[] = hpPorteAffect.getHeights();

        // The same values in device units: sample points and amplitude bins. They may still be
        // null for a freshly created gate.
        int hpPorteAffectPStartTab[] = hpPorteAffect.getStartPoints();
        int hpPorteAffectPWidthTab[] = hpPorteAffect.getWidthPoints();
        int hpPorteAffectPHeightTab[] = hpPorteAffect.getHeightBins();

        // Si pas encore initialisé
        if (hpPorteAffectPStartTab == null)
        {
            // Instancier les tableaux de points
            hpPorteAffectPStartTab = new int[hpPorteAffectStartTab.length];
            // When the point arrays are missing, they are created with the length of the start
            // array and attached to the gate before being filled.
            hpPorteAffectPWidthTab = new int[hpPorteAffectStartTab.length];
            hpPorteAffectPHeightTab = new int[hpPorteAffectStartTab.length];

            hpPorteAffect.setStartPoints(hpPorteAffectPStartTab);
            hpPorteAffect.setWidthPoints(hpPorteAffectPWidthTab);
            hpPorteAffect.setHeightBins(hpPorteAffectPHeightTab);
        }

        EThresholdType thresholdType = iPorte.getThresholdType();
        // The reference amplitude from the standard firmware properties converts a threshold
        // percentage into bins.
        double paSumAmplitudeRefValue = platform.getFirmwareProperties().asFwStandardProperties()
                                                .getPASumAmplitudeRefValue();
        for (int i = 0; i < nbShot; i++)
        {
            // Start minus sampling delay. For example, a start of 12 with a delay of 5 gives 7,
            // unless the gate is synchronised.
            hpPorteAffectStartTab[i] = iPorte.getStart(i) - decalageToFStart;

            hpPorteAffectWidthTab[i] = iPorte.getLength(i);

            // Stockage du point du start
            hpPorteAffectPStartTab[i] = computeGateSampleCount(frequenceNumerisationMHz,
                                                               iPorte.getStart(i) - decalageToFStart,
                                                               decimationFactor);
            // Width points use the same frequency and decimation as the start. For example, a
            // length of 10 at 100 MHz with decimation 2 gives 500.
            hpPorteAffectPWidthTab[i] = computeGateSampleCount(frequenceNumerisationMHz,
                                                               iPorte.getLength(i),
                                                               decimationFactor);

            // Vérifier que hpPorteAffectPStartTab[i]+hpPorteAffectPWidthTab[i] <=
            // ProfondeurEcho
            // Longueur d'échantillonnage
            int longueurNumerisation = device.getLongueurNumerisationPoint()[device.getNumTirPlage(iNumSalvo)[i]];
            // Start plus width must fit in the range's sampling length. For example, a length of
            // 1000 with a start of 900 and a width of 200 clips the width to 100.
            if (hpPorteAffectPStartTab[i] + hpPorteAffectPWidthTab[i] > longueurNumerisation)
            {
                hpPorteAffectPWidthTab[i] = longueurNumerisation - hpPorteAffectPStartTab[i];
            }

            //Dans le cas d'une capture : hauteur forcée à zéro
            if (!modePorteCap)
            {

                // Positive thresholds are forced above zero and negative ones below zero. Other
                // types keep the configured sign. For example, -30 of type POSITIVE becomes 30.
                double threshold = iPorte.getThreshold();
                if (thresholdType != null)
                {
                    // Détection crête
                    switch (thresholdType)
                    {
                        case POSITIVE:
                            threshold = Math.abs(threshold);
                            break;
                        case NEGATIVE:
                            threshold = -Math.abs(threshold);
                            break;
                        default:
                            break;
                    }
                }

                hpPorteAffectHeightTab[i] = threshold;
                // With a reference of 32767, a 50 % threshold gives 16383 bins.
                hpPorteAffectPHeightTab[i] = computeGateHeight(threshold, paSumAmplitudeRefValue);
            } else
            {
                // Capture gates have zero height in both units.
                hpPorteAffectHeightTab[i] = 0;
                hpPorteAffectPHeightTab[i] = 0;
            }
        }

        // Non-capture gates pick the device mode from peak detection combined with the threshold
        // family: signed (POSITIVE or NEGATIVE) or ABSOLUTE. Any combination not listed leaves the
        // gate's mode unchanged.
        if (!modePorteCap)
        {
            // Détection crête
            switch (iPorte.getPeakDetectionMode())
            {
                case FIRST_PEAK:
                    switch (thresholdType)
                    {
                        case POSITIVE:
                        case NEGATIVE:
                            hpPorteAffect.setMode(1); // Crête premier écho commuté au dessus du seuil
                            break;
                        case ABSOLUTE:
                            hpPorteAffect.setMode(9); // Crête premier écho |A|
                            break;
                        default:
                            break;
                    }
                    break;
                case FIRST_PEAK_THRESHOLD_CROSSING:
                    switch (thresholdType)
                    {
                        case POSITIVE:
                        case NEGATIVE:
                            hpPorteAffect.setMode(2); // Crête premier écho commuté sous le seuil
                            break;
                        case ABSOLUTE:
                            hpPorteAffect.setMode(10); // Crête premier écho |A|
                            break;
                        default:
                            break;
                    }
                    break;
                case LAST_PEAK:
                    switch (thresholdType)
                    {
                        case POSITIVE:
                        case NEGATIVE:
                            hpPorteAffect.setMode(3); // Crête dernier écho commuté au dessus du seuil
                            break;
                        case ABSOLUTE:
                            hpPorteAffect.setMode(11); // Crête dernier écho |A|
                            break;
                        default:
                            break;
                    }
                    break;
                case PEAK_MAX:
                    switch (thresholdType)
                    {
                        case POSITIVE:
                        case NEGATIVE:
                            hpPorteAffect.setMode(0); // Crête maximum commuté au dessus du seuil
                            break;
                        case ABSOLUTE:
                            hpPorteAffect.setMode(8); // Crête maximum |A|
                            break;
                        default:
                            break;
                    }
                    break;
                case PEAK_MAX_THRESHOLD_CROSSING:
                    switch (thresholdType)
                    {
                        case POSITIVE:
                        case NEGATIVE:
                            hpPorteAffect.setMode(101); // Crête maximum commuté avec seuillage
                            break;
                        case ABSOLUTE:
                            hpPorteAffect.setMode(102); // Crête maximum commuté avec seuillage absolu
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
    }
    
    /**
     * Only TFM salvos react: the FMC capture flag is copied to slot 0 of the salvo and to its
     * first gate metadata. If the gate vetoes the change, the stack trace is printed and the
     * metadata is not updated.
     */
    private void configurePartialStream(IPartialSettingsDataStreamEnabled partialSettingsDataStreamEnabled)
            throws AppliException
    {
        this.agregator.setPartialSettings(partialSettingsDataStreamEnabled);

        if (this.agregator.getSalvoes().get(partialSettingsDataStreamEnabled.getSalvoIdx()) instanceof ISalvoTFM)
        {
            boolean isFMCEnabled = false;
            if (partialSettingsDataStreamEnabled.isFMCEnabled())
                isFMCEnabled = true;

            try
            {
                //Activation de la capture d'au niveau de la porte de capture
                this.gateAcquireBySalvo[partialSettingsDataStreamEnabled.getSalvoIdx()][0].setSaveElem(isFMCEnabled);
                // Slot 0 is where `configure` places the capture gate of a non-gate salvo.
                this.acquiInfo.getRafale().get(partialSettingsDataStreamEnabled.getSalvoIdx()).getPorte().get(0).setSaveAscanElem(isFMCEnabled);
            } catch (PropertyVetoException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the sampling delay of the range is rewritten. The base delay comes from the current
     * settings and the offset from the partial object.
     */
    private void configurePartialSampling(IPartialSettingsSampling partialSettingsSampling) throws AppliException
    {
        this.agregator.setPartialSettings(partialSettingsSampling);

        // `getCurrentSettings` returns the aggregator, which the previous line has already updated
        // with this partial object.
        ISalvoBase iSalvo = ((IFullSettingsDataGeneric) this.getCurrentSettings()).getSalvoes().get(partialSettingsSampling.getSalvoIdx());

        int currentRange = partialSettingsSampling.getSalvoIdx();

        boolean restart = false;
        EAcquisitionMode mode = null;
        if (platform.isStarted())
        {
            restart = true;
            mode = platform.getCurrentMode();

            // arret acquisition
            platform.stop();
        }

        // Same sum as in `configure`: salvo delay plus delay offset.
        device.setRetardNumerisation(currentRange, iSalvo.getSamplingDelay() + partialSettingsSampling.getSamplingDelayOffset());

        if (restart)
        {
            // redémarrage de l'acqui
            platform.start(mode);
        }
    }

    /**
     * Largest reception delay over every timeslot and active channel of a gate salvo. The result
     * starts at 0, so it is never negative. Every timeslot must be an `ITimeslot`, because each
     * one is cast.
     */
    public static double getDelayReceptionMax(ISalvo salvo)
    {
        double max = 0;

        for (int timeslotNumber : MathUtil.count(salvo.getTimeslotCount()))
        {
            ITimeslot timeslot = (ITimeslot) salvo.getTimeslot(timeslotNumber);

            for (int pastilChannel : timeslot.getReceptionActiveChannels())
            {
                double timeslotDelayReceptionMax = timeslot.getReceptionDelay(pastilChannel);
                max = Math.max(timeslotDelayReceptionMax, max);
            }
        }
        return max;
    }

    /**
     * Re-applies the coder inputs and then the trigger divisor. Unlike `configureTrigger`, this
     * method does not update the acquisition time flag in `acquiInfo`.
     */
    private void configurePartialTrigger(IPartialSettingsAcquisitionTrigger partialSettingsAcquisitionTrigger) throws AppliException
    {
        this.agregator.setPartialSettings(partialSettingsAcquisitionTrigger);

        configureCoder(partialSettingsAcquisitionTrigger.getCoder());

        ITrigger trigger = partialSettingsAcquisitionTrigger.getTrigger();
        //Récupération de la division du Coder
        int coderStep = trigger.getCoderStep();
        //Récupération et affectation de la fréquence du timer en Hz
        double freqTimerInterne = trigger.getTimerFrequency();

        //Récupération du type de trigger (interne ou externe)
        ETriggerType triggerType = trigger.getType();
        // Coder inputs 1 to 3 write the coder step to divisor slots 1 to 3. TIMER and CONTINUE
        // write a frequency to slot 0.
        switch (triggerType)
        {
            case CODER_INPUT_1:
                device.setCoderDiviseur(1, coderStep);
                break;
            case CODER_INPUT_2:
                device.setCoderDiviseur(2, coderStep);
                break;
            case CODER_INPUT_3:
                device.setCoderDiviseur(3, coderStep);
                break;
            case TIMER:
                device.setCoderDiviseur(0, freqTimerInterne);
                break;
            case CONTINUE:
                // Continuous mode runs the timer at the inverse of the trigger duration plus 5 µs.
                // For example, 195 µs gives 1 000 000 / 200 = 5000 Hz.
                double dureeTriggerUS = device.getDureeTriggerMicroSec() + 5;
                double freqTimerContinu = 1000000.0 / dureeTriggerUS;
                device.setCoderDiviseur(0, freqTimerContinu);
                break;
            default:
                break;
        }
    }


    /**
     * Returns a settings view whose salvo list has every boosted TFM salvo replaced by an emission
     * decimator, with ratio 4. Every other salvo is kept as is and in the same position, so salvo
     * indices stay the same.
     */
    private static IFullSettingsDataGeneric createSettingsWithEmissionDecimator(
        final IFullSettingsDataGeneric fullSettingsDataConverted)
    {
        IFullSettingsDataGeneric isds = fullSettingsDataConverted;
        int boostRatio = 4;
        
        List<ISalvoBase> salvos = new ArrayList<ISalvoBase>();
        for (final ISalvoBase base : isds.getSalvoes())
        {
            if (base instanceof ISalvoTFM)
            {
                ISalvoTFM salvoTFM = (ISalvoTFM) base;
                if (salvoTFM.isBoostEnabled())
                    salvos.add(new SalvoTFMEmissionDecimator(salvoTFM, boostRatio));
                else
                    salvos.add(salvoTFM);

            } else
            {
                salvos.add(base);
            }
        }
        
        // The wrapper combines the original settings with the new salvo list.
        isds = new FullSettingsDataGenericSalvoAgregator(isds, salvos);

        return isds;
    }
    
    /**
     * Describes the acquisition the given settings would produce. It uses the same decimator
     * wrapping as `configure` and does not touch the device configuration. The first salvo's
     * timeslot count is used as the shot count, so the settings need at least one salvo.
     */
    @Override
    public IAcquisitionInformation getAcquisitionInformation(IFullSettingsData isds)
    {
        final IFullSettingsDataGeneric convertedData = createSettingsWithEmissionDecimator((IFullSettingsDataGeneric) isds);

        int nbOfSalvos = convertedData.getSalvoes().size();
        int shot = convertedData.getSalvoes().get(0).getTimeslotCount();
        
        // The frame size is computed from the settings as passed in, not from the wrapped view.
        int scanByShot = AcquisitionInformation.getAcquisitionFrameSize((IFullSettingsDataGeneric) isds);
        
        return new AcquisitionInformation(device, convertedData, scanByShot, nbOfSalvos, shot);
    }
    
    /**
     * Describes the acquisition currently programmed, from the device's frame size, range count
     * and shot count, with no settings object.
     */
    public IAcquisitionInformation getAcquisitionInformation()
    {
        int frameSize = device.getRafaleSize();
        return new AcquisitionInformation(device, null, frameSize, device.getNbPlage(), device.getNbTirs());
    }

    /**
     * Sauvegarde tous les registres de la carte dans le fichier indiqué.
     */
    public void exportSettings(File file)
    {
        // Writes every current register of the device to the given file path.
        device.getPantherSettings().saveRegisters(file.getPath());
    }

    /**
     * The flat gate list is rebuilt from the per-salvo table only when marked stale, which happens
     * initially and after `configurePartialGates`. The rebuilt order is salvo by salvo, then slot
     * by slot. Otherwise the cached array is returned.
     */
    @Override
    public GateImplEx[] getGates()
    {

        if (updateGate && gateAcquireBySalvo != null)
        {
            ArrayList<GateImplEx> allGateList = new ArrayList<GateImplEx>();
            for (int i = 0, len = this.gateAcquireBySalvo.length; i < len; i++)
            {
                for (int j = 0, len2 = this.gateAcquireBySalvo[i].length; j < len2; j++)
                {
                    allGateList.add(this.gateAcquireBySalvo[i][j]);
                }
            }
            
            // The cached array is replaced rather than updated, so arrays returned earlier keep
            // the previous gates.
            gateAcquire = new GateImplEx[allGateList.size()];
            allGateList.toArray(this.gateAcquire);
            updateGate = false;
        }

        return this.gateAcquire;
    }
    

    /**
     * Calcul le nombre de points Ascan en fonction du temps Ascan
     * 
     * @param dFrequenceCodecMHz fréquence d'échantillonnage
     * @param dTimeNS durée
     * @param decimationFactor facteur de décimation (au moins 1)
     * @return nombre de points après décimation
     */
    public static int computeGateSampleCount(double dFrequenceCodecMHz, double dTimeNS, final int decimationFactor)
    {
        // Factors below 1 are rejected, which also prevents division by zero.
        if (decimationFactor < 1)
        {
            throw new HALSettingsGeneratorDataInvalidException("Invalid decimation factor (" + decimationFactor + ")");
        }
        
        // The product is truncated before the integer division. For example, 12.5 × 100 = 1250,
        // and 1250 / 4 = 312.
        return (int) (dTimeNS * dFrequenceCodecMHz) / decimationFactor;
    }
    
    /**
     * Converts a threshold percentage into amplitude bins relative to a reference value,
     * truncating toward zero.
     */
    public int computeGateHeight(double height, double refAmplitudeTension)
    {
        int gateHeightBins;
        if (height > 0)
        {
            // For example, a reference of 32767 at 50 gives 16383, and at -50 gives -16383.
            gateHeightBins = (int) (refAmplitudeTension * height / 100.0);
        } else
            gateHeightBins = (int) (refAmplitudeTension * height / 100.0);

        return gateHeightBins;
    }

    /**
     * Returns the slot array of one salvo directly. Changes to its gates are seen by the flat list
     * too.
     */
    @Override
    public GateImplEx[] getGatesForSalvo(int currentRange)
    {
        return this.gateAcquireBySalvo[currentRange];
    }
    
    /**
     * Modifier le TFM pour refléter les settings data passés pour la salve
     * 
     * @param nbTir
     *            nombre de tirs
     * @param nbChannelReception
     *            nombre de voies de réception par tir
     * @param salvoTFM
     *            description des tirs TFM
     */
    private TFMSettingsBase createTFMSettings(int nbTir, int nbChannelReception, final ISalvoTFM salvoTFM)
    {
        // Builds the TFM description for one salvo: one capture per shot and reception channel,
        // with unit weight, TOF grid indices for emitter and receiver, and no delay. It also sets
        // the TFM amplitude range in the firmware properties and fills the TOF image, either
        // interpolated or read raw from the salvo.
        TFMSettingsBase settingsData = new TFMSettingsBase();

        boolean envelopeTFM = false;
        // Column and row envelope modes both count as envelope. Envelope mode also raises the
        // minimum amplitude to 0 below.
        if (salvoTFM.getEnvelopeMode() == ETfmEnvelopeMode.COLUMN
            || salvoTFM.getEnvelopeMode() == ETfmEnvelopeMode.ROW)
            envelopeTFM = true;
        
        settingsData.setEnvelope(envelopeTFM);
        // Récupération de paramètres de TOF
        int iGradationZ = salvoTFM.getTof().capacity() / (salvoTFM.getTofXCount() * salvoTFM.getTofYCount()) / 8;

        // The TOF buffer holds 8-byte doubles on a TofX × TofY grid per slice. For example, a
        // capacity of 2592 with a 9 × 9 grid gives 2592 / 81 / 8 = 4 slices.
        settingsData.getTfmParametresMateriau().setGrids(iGradationZ);

        // Fréquence d'échantillonnage en Hz
        double dFreqECHMHz = salvoTFM.getTransducerReception().getSamplingFrequency() * 1000000.;
        // Frequency handed to the TFM in Hz, converted from the salvo's MHz value.
        settingsData.getTfmParametresGeneraux().setFrequency(dFreqECHMHz);

        int iTFMRawPixelWidth = salvoTFM.getPixelXCount();
        int iTFMRawPixelHeight = salvoTFM.getPixelYCount();

        // Capture arrays are sized as shots × channels of timeslot 0. No timeslot may have more
        // active reception channels than that.
        int nbCapture = nbTir * nbChannelReception;

        int[] iTFMRawWeight = new int[nbCapture];
        int[] iTFMRawEmitter = new int[nbCapture];
        int[] iTFMRawCaptor = new int[nbCapture];
        int[] iTFMRawContributor = new int[nbCapture];

        double[] dTFMRawDelay = new double[nbCapture];

        int currentCapture = 0;
        // Indexation des tirs
        for (int cptTir = 0; cptTir < nbTir; cptTir++)
        {
            ITimeslotTFM ts = salvoTFM.getTimeslot(cptTir);
            // La TFM est calculée seulement sur les voies actives
            for (int indexPastille : ts.getReceptionActiveChannels())
            {
                // All captures carry weight 1, and each capture's contributor is its own index.
                iTFMRawWeight[currentCapture] = 1;
                // Index de grille TOF à l'émission
                iTFMRawEmitter[currentCapture] = ts.getEmissionTofGridIndex();

                iTFMRawCaptor[currentCapture] = ts.getReceptionTofGridIndex(indexPastille);

                iTFMRawContributor[currentCapture] = currentCapture;

                // Pas de retard
                dTFMRawDelay[currentCapture] = 0;

                // Capture suivante
                currentCapture++;
            }
        }

                
        // Normalisation by the ratio of a full matrix to the actual captures. For example, 64
        // channels give 4096; 32 shots of 64 channels give 2048 captures, so the coefficient is
        // 2.0.
        settingsData.setCoeffNormalisationCapture((double) (device.getNbVoies() * device.getNbVoies()) / nbCapture);

        // Amplitudes TFM sur 16 bits signés, cumulées sur toutes les voies
        int amplitudeTFMMax = Short.MAX_VALUE * (device.getNbVoies() * device.getNbVoies());
        // Signed 16-bit limits scaled by channels squared. For example, 64 channels give a maximum
        // of 32767 × 4096 = 134 213 632.
        int amplitudeTFMMin = Short.MIN_VALUE * (device.getNbVoies() * device.getNbVoies());

        // En mode enveloppe, pas d'amplitude négative
        if (envelopeTFM)
        {
            amplitudeTFMMin = 0;
        }

        ((FwTFMProperties) (this.platform.getFirmwareProperties(EnumFirmwareCategory.TFM)))
            .setTFMAmplitudeMinValue(amplitudeTFMMin);

        ((FwTFMProperties) (this.platform.getFirmwareProperties(EnumFirmwareCategory.TFM)))
            .setTFMAmplitudeMaxValue(amplitudeTFMMax);

        // Retard à l'émission
        settingsData.getTfmParametresMateriau().setV_delays(dTFMRawDelay);

        // Pondération des voies
        settingsData.getTfmParametresMateriau().setV_weights(iTFMRawWeight);

        // Canal d'émission
        settingsData.getTfmParametresMateriau().setV_emitters(iTFMRawEmitter);

        // Canal de réception
        settingsData.getTfmParametresMateriau().setV_receivers(iTFMRawCaptor);

        // Index des contributions
        settingsData.getTfmParametresMateriau().setV_contributors(iTFMRawContributor);

        int[] aTFMRawBoundsPerColumn = new int[1];
        aTFMRawBoundsPerColumn[0] = -1;

        settingsData.getTfmParametresMateriau().setV_bounds_per_column(aTFMRawBoundsPerColumn);

        // Image de temps de vol
        double dKTFMRawTOF[] = null;
        ByteBuffer imageTOF = salvoTFM.getTof();

        // `FwTFMTools.INTERPOLE` chooses between expanding corner values into full slices
        // (`interpoleTof`) and reading one double per pixel per slice directly from the buffer.
        if (FwTFMTools.INTERPOLE)
        {
            dKTFMRawTOF = interpoleTof(imageTOF, iTFMRawPixelWidth, iTFMRawPixelHeight, iGradationZ);
            settingsData.getTfmParametresMateriau().setV_tof(dKTFMRawTOF);
        } else
        {
            // The raw path needs width × height × slices doubles. If the buffer is smaller,
            // nothing is read and the array stays all zeros.
            int iTofArraySize = iTFMRawPixelWidth * iTFMRawPixelHeight * iGradationZ;
            //Décodage du byte buffer dans un tableau de double
            dKTFMRawTOF = new double[iTofArraySize];
            // Rewinding makes the reads start at byte 0 regardless of any earlier reads on the
            // shared buffer.
            imageTOF.rewind();
            // Chaque valeur occupe 8 octets (double)
            if(imageTOF.capacity()>=iTofArraySize*8)
            {
                for (int cptTofImage = 0; cptTofImage < iTofArraySize; cptTofImage++)
                    dKTFMRawTOF[cptTofImage] = imageTOF.getDouble();
            }
            settingsData.getTfmParametresMateriau().setV_tof(dKTFMRawTOF);
        }

        settingsData.setDelay(0);

        // définition de la zone brute en pixels
        Zone2D tfmRawZoneMm = new Zone2D();

        tfmRawZoneMm.setMinX(0.0);
        // The raw zone spans pixel indices 0 to width − 1 and 0 to height − 1, in steps of 1.
        tfmRawZoneMm.setMaxX(iTFMRawPixelWidth - 1.0);
        tfmRawZoneMm.setMinY(0.0);
        tfmRawZoneMm.setMaxY(iTFMRawPixelHeight - 1.0);
        tfmRawZoneMm.setStepX(1);
        tfmRawZoneMm.setStepY(1);

        settingsData.setZoneMmRawMateriau(tfmRawZoneMm);

        
        return settingsData;
    }
    
    /**
     * Expands a TOF buffer of block-corner values into a full image, slice by slice. Each pixel is
     * a bilinear blend of the four corners of its 8 × 8 block. The output holds width × height
     * doubles per slice, with slices consecutive.
     */
    public double[] interpoleTof(ByteBuffer imageTOF, int iTFMRawPixelWidth, int iTFMRawPixelHeight, int iGradationZ)
    {
        // The buffer must hold, for each slice, `iYTofBlocNb` × `iXTofBlocNb` doubles read in row
        // order. Otherwise `getDouble` runs out of data.
        double dKTFMRawTOF[] = new double[iTFMRawPixelWidth * iTFMRawPixelHeight * iGradationZ];

        // Le TOF est fourni par blocs de 8x8 pixels
        final int iXTOFBlocSize = 8;
        final int iYTOFBlocSize = 8;

        // Number of 8-pixel blocks, rounded up. A width of 17 gives (16 / 8) + 1 = 3 corner values
        // per row, and a width of 64 gives 8 + 1 = 9.
        int iXTofBlocNb = ((iTFMRawPixelWidth + iXTOFBlocSize - 2) / iXTOFBlocSize) + 1;
        int iYTofBlocNb = ((iTFMRawPixelHeight + iYTOFBlocSize - 2) / iYTOFBlocSize) + 1;

        // Valeurs aux coins des blocs pour une tranche
        double[][] dInterpTOFBloc = new double[iYTofBlocNb][iXTofBlocNb];
        int minZExtent = 0;
        int maxZExtent = iGradationZ;
        // Reads start at the beginning of the buffer, and each slice consumes its own block of
        // corner values.
        imageTOF.rewind();

        for (int cptZ = minZExtent; cptZ < maxZExtent; cptZ++)
        {
            for (int cptCY = 0; cptCY < iYTofBlocNb; cptCY++)
            {
                for (int cptCX = 0; cptCX < iXTofBlocNb; cptCX++)
                {
                    // Corner values for one slice are read row by row, so dInterpTOFBloc[cY][cX]
                    // is the corner at block row cY and block column cX.
                    dInterpTOFBloc[cptCY][cptCX] = imageTOF.getDouble();
                }
            }
            for (int cptY = 0; cptY < iTFMRawPixelHeight; cptY++)
            {
                for (int cptX = 0; cptX < iTFMRawPixelWidth; cptX++)
                {
                    // Calculer l'offset
                    int cX = cptX / iXTOFBlocSize;
                    // Pixel (11, 3) lies in corner column 1 and corner row 0.
                    int cY = cptY / iYTOFBlocSize;

                    //Gérer le cas base de bords haut et droite
                    int cXRight = cX;
                    int cYBottom = cY;
                    // On the last corner column or row, the right or bottom corner is the same as
                    // the left or top one. The blend then reduces to that single corner.
                    if (cX < iXTofBlocNb - 1)
                        cXRight += 1;
                    if (cY < iYTofBlocNb - 1)
                        cYBottom += 1;

                    // The four corners around the pixel's block. At the last corner column or row,
                    // the far corner repeats the near one.
                    double offsetTopLeft = dInterpTOFBloc[cY][cX];
                    double offsetTopRight = dInterpTOFBloc[cY][cXRight];
                    double offsetBottomLeft = dInterpTOFBloc[cYBottom][cX];
                    double offsetBottomRight = dInterpTOFBloc[cYBottom][cXRight];
                    // Coefficients d'interpolation bilinéaire dans le bloc
                    double xCoef = ((double) (cptX % iXTOFBlocSize)) / iXTOFBlocSize;
                    // Coefficients are the offset inside the block over 8. For example, x = 11
                    // gives 3 / 8 = 0.375.
                    double yCoef = ((double) (cptY % iYTOFBlocSize)) / iYTOFBlocSize;
                    // Blends the top pair by x, the bottom pair by x, then those two by y. With
                    // top corners 10 and 18 and x = 0.375, the top value is 13.
                    double offsetVA
                        = offsetTopLeft
                        + (offsetTopRight - offsetTopLeft)
                        * xCoef;
                    double offsetVB
                        = offsetBottomLeft
                        + (offsetBottomRight - offsetBottomLeft)
                        * xCoef;
                    double offsetVCircu
                        = offsetVA
                        + (offsetVB - offsetVA)
                        * yCoef;

                    // The output is slice-major, then row-major. In a 17 × 9 image, pixel (2, 1)
                    // of slice 1 lands at 153 + 17 + 2 = 172.
                    int iCurrentczTFMBuffer = iTFMRawPixelWidth * iTFMRawPixelHeight * cptZ;
                    int cptDoublePix = iCurrentczTFMBuffer + iTFMRawPixelWidth * cptY;

                    int indice = cptX + cptDoublePix;
                    dKTFMRawTOF[indice] = offsetVCircu;
                }
            }
        }        

        return dKTFMRawTOF;
    }

    /**
     * The device receives reception delays as the complement of each channel's delay relative to a
     * reference maximum, stored at slots 0, 1, … in channel order. The reference is the shot's own
     * largest delay, unless `forcedMaxRetard` is zero or more.
     */
    private void setRetardReception(ITimeslotBase tir, int currentTimeslot, double forcedMaxRetard) throws AppliException
    {
        int pastNum = 0;
        final int receptionActiveChannelsCount = tir.getReceptionActiveChannels().size();
        double[] currdelayReceptionImplWithoutPad = new double[receptionActiveChannelsCount];
        double maxDelay = 0;

        for (int pastil : tir.getReceptionActiveChannels())
        {
            double dm = tir.getReceptionDelay(pastil);
            currdelayReceptionImplWithoutPad[pastNum++] = dm;
            if (dm > maxDelay)
                maxDelay = dm;
        }

        // `configure` passes the salvo-wide maximum for gate salvos and -1 otherwise, so only gate
        // salvos share a common reference across shots.
        if (forcedMaxRetard >= 0)
        {
            maxDelay = forcedMaxRetard;
        }

        for (int i = 0; i < receptionActiveChannelsCount; i++)
        {
            // Delays [10, 30, 20] with a maximum of 30 become [20, 0, 10], so the latest-receiving
            // channel gets no added delay.
            currdelayReceptionImplWithoutPad[i] = maxDelay - currdelayReceptionImplWithoutPad[i];
            device.setRetardReception(currentTimeslot, i, currdelayReceptionImplWithoutPad[i]);
        }
    }

    /**
     * Returns the first gate of the salvo whose capture id equals `iDestination`, or null when
     * none matches.
     */
    @Override
    public GateImplEx getGate(int iNumSalvo, int iDestination)
    {
        GateImplEx[] gates = this.gateAcquireBySalvo[iNumSalvo];
        for (GateImplEx gate : gates)
        {
            if (gate.getIdCapture() == iDestination)
            {
                return gate;
            }
        }

        return null;
    }

    /**
     * Flat list of all gates, rebuilt lazily by `getGates` when `updateGate` is set.
     */
    private GateImplEx[] gateAcquire;
    /**
     * Gates per range: the first index is the range number, the second the gate's slot in
     * processing order. It is null until `configure` runs.
     */
    private GateImplEx[][] gateAcquireBySalvo;

    /**
     * The platform is used to stop and restart acquisition around partial updates and to read
     * firmware properties.
     */
    public PlatformPanther platform;
    public PantherDevice device;

    /**
     * Acquisition metadata: one rafale per non-empty salvo and one gate entry per slot, kept in
     * step with `gateAcquireBySalvo`.
     */
    private final AcquiInfo acquiInfo;
    
    private final ObjectFactory objectFactory = new ObjectFactory();
    /**
     * Current settings, created by `configure` and patched by every partial update. Partial
     * handlers read salvoes from it by salvo index.
     */
    public FullSettingsDataGenericAgregator agregator;

    /**
     * Indique que la liste globale des portes doit être reconstruite
     */
    private boolean updateGate = true;

    
    /**
     * Configuration entrée Coder sur UT Machine
     * @param coder
     */
    private void configureCoder(ICoder coder)
    {
        // Input 1 to 3 map to indices 0 to 2. A null coder leaves the coder configuration
        // untouched.
        if (coder == null)
            return;
        
        configureCoder(coder.getCoderInput(ECoderInput.INPUT_1), 0);
        configureCoder(coder.getCoderInput(ECoderInput.INPUT_2), 1);
        configureCoder(coder.getCoderInput(ECoderInput.INPUT_3), 2);        
    }

    /**
     * Programs one coder input and forces its conversion coefficient to +1 or -1 according to the
     * inversion flag.
     */
    private void configureCoder(ICoderInput coderInput, int panIndex)
    {
        int durationValueMin = 0;
        
        // Mode de détection des tops
        ECoderTopDetectionMode topDetectMode = coderInput.getTopDetectionMode();
        // Clock-and-direction detection sets the minimum duration value to 1. Every other
        // detection mode uses 0.
        if (topDetectMode == ECoderTopDetectionMode.CLOCK_AND_DIRECTION)
            durationValueMin = 1;
        
        // Sens + détection
        device.setConfigurationCoder(panIndex, durationValueMin);
                
        // Coder array slot 0 is skipped, so input index 0 uses slot 1.
        Coder[] codersTempsMeca = device.getCodersTempsMeca();        
        //Sélectionner le coder en fonction de l'index
        Coder coder = codersTempsMeca[panIndex + 1];
        
        // Mémoriser l'ancienne valeur de la position courante en mm
        double currentPos = coder.getCurrentValue();
        // Mémoriser l'offset associé à la valeur courante
        double offsetPan = coder.getOffset();
        // Mémoriser l'ancienne valeur du coefficient de conversion (impulsion -> mm)
        double coderCoef = coder.getCoeff();
        // Mettre le sens à la valeur précisée dans le générateur
        if (coderInput.isInverted())
        {
            // When the sign flips from positive to negative, the offset is recomputed from the
            // current position, but only if that position is a number. An unchanged sign keeps the
            // old offset.
            coder.setCoeff(-1);
            if (coderCoef > 0)
            {
                // Recompenser à l'aide de l'ancienne position recalculée et de l'offset
                double offset = currentPos + ((currentPos - offsetPan) / coderCoef) * coderCoef;
                // For example, a position of 10 with offset 2 and old coefficient 1 gives a new
                // offset of 10 + 8 = 18.
                if (!Double.isNaN(currentPos))
                    coder.setOffset(offset);
            }
        } else
        {
            coder.setCoeff(1);
            if (coderCoef < 0)
            {
                // Recompenser à l'aide de l'ancienne position recalculée et de l'offset
                double offset = currentPos + ((currentPos - offsetPan) / coderCoef) * coderCoef;
                if (!Double.isNaN(currentPos))
                    coder.setOffset(offset);
            }
        }
    }
    
    /**
     * Builds one balancing gain per physical element of the probe aperture. Elements with no
     * calibration get 0, and a later calibration mapping to the same element overwrites an earlier
     * one. The full table is written to machine element 0.
     */
    public void configureAmplitudeBalancing(List<ITransducerCalibration> transducerCalibrations) throws AppliException
    {
        // Gains d'équilibrage par pastille physique
        double[] coeffEqAmplitude = new double[device.getOuvertureCapteur()];

        for (ITransducerCalibration calibration : transducerCalibrations)
        {
            for (int channel : calibration.getActiveChannels())
            {
                double gain = calibration.getBalancingGain(channel);
                int pastil = calibration.getChannelMapping(channel);
                // The mapped physical index must be below the aperture size.
                coeffEqAmplitude[pastil] = gain;
            }
        }

        int pastilleMachine = 0;
        device.setEqualizationDigitalGain(pastilleMachine, coeffEqAmplitude);        
    }
    
    /**
     * Trigger de l'acqui. A appeler a chaque nouvelle acqui pour une translation
     * 
     * @throws AppliException
     */
    public void configureTrigger(ITrigger iTrigger) throws AppliException
    {
        // Divisor slot 0 is the timer. Slots 1 to 3 are the coder inputs, counted by fall-through
        // below.
        int pan = 0;

        // Timed acquisition is flagged for every trigger type but the coder inputs.
        acquiInfo.setAcquiTemps(true);

        switch (iTrigger.getType())
        {
            case CODER_INPUT_3:
                // Fall-through counts the input number. CODER_INPUT_3 increments three times, so
                // `pan` is 3, and CODER_INPUT_1 gives 1. Only coder triggers clear the acquisition
                // time flag.
                pan++;
            case CODER_INPUT_2:
                pan++;
            case CODER_INPUT_1:
                pan++;
                acquiInfo.setAcquiTemps(false);
                double coderStep = iTrigger.getCoderStep();
                device.setCoderDiviseur(pan, coderStep);
                break;

            case TIMER:
                double freqTimerInterne = iTrigger.getTimerFrequency();
                device.setCoderDiviseur(0, freqTimerInterne);
                acquiInfo.setAcquiTemps(true);
                break;

            case CONTINUE:
            	// Same timer rule as in `configurePartialTrigger`. For example, a 95 µs trigger
            	// gives 1 000 000 / 100 = 10 000 Hz.
            	double dureeTriggerUS = device.getDureeTriggerMicroSec() + 5;
                double freqTimerContinu = 1000000.0 / dureeTriggerUS;
                device.setCoderDiviseur(0, freqTimerContinu);
                
                break;
            default:
                break;
        }
    }
    
    /**
     * Affectation des traitements
     * @param acqui
     * @throws AppliException
     */
    public void configureAcqui(IFullSettingsData acqui) throws AppliException
    {
        // Tells the acquisition engine which coder input drives acquisition. Without a coder,
        // nothing is sent and the secondary trajectory flag is left as it was.
        final ICoder iCoder = acqui.getCoder();
        if (iCoder == null)
            return;

        // Codeurs utilisés pour l'acquisition
        boolean[] aiIsCoderUsed_Coding = new boolean[4];

        // Coder inputs 1 to 3 set entries 0 to 2. Timer and continuous triggers leave every entry
        // false. Any other trigger type throws.
        switch (acqui.getTrigger().getType())
        {
            case CODER_INPUT_1:
                aiIsCoderUsed_Coding[0] = true;
                break;
            case CODER_INPUT_2:
                aiIsCoderUsed_Coding[1] = true;
                break;
            case CODER_INPUT_3:
                aiIsCoderUsed_Coding[2] = true;
                break;
            case TIMER:
            case CONTINUE:
                break;
            default:
        	    throw new RuntimeException("Type trigger not implemented on Panther");
        }

        acquiInfo.setHasTrajSecondaire(false);

        // The four-entry array is sent even when no coder is selected.
        platform.getAcquireEngineMediator().setCoderUsedForAcqui(aiIsCoderUsed_Coding);
    }
    
    /**
     * Récupération des offset et résolution par défaut
     */
    @Override
    public AcquiInfo getAcquiInfo()
    {
        // Each call refills the offsets with five zeros and the resolutions with five ones,
        // discarding any earlier values.
        acquiInfo.getAcquiOffsets().clear();
        acquiInfo.getCodeurResolution().clear();
        for(int i=0;i<5;i++){
            acquiInfo.getAcquiOffsets().add(Double.valueOf(0));
            acquiInfo.getCodeurResolution().add(Double.valueOf(1));
        }

        return acquiInfo;
    }
    
    /**
     * Transmission des données TCG vers la partie machine
     * @param salvoTFM
     * @param currentRange
     */
    public void configureDacTFM(ISalvoTFM salvoTFM, int currentRange, TFMSettingsBase settingsData)
    {
        // Sends the TFM TCG curves for the range, one curve per pixel column starting at the first
        // TCG column. Without curves, the TFM DAC is disabled and reset.
        if (salvoTFM.getTCGCurves() != null && salvoTFM.getTCGCurves().size() != 0)
        {
            // Arrays are sized by the TFM width in points. Columns without a curve stay null, and
            // the first column plus the curve count must not exceed that width.
            double[][] aadGains = new double[settingsData.getTfmParametresMateriau().getTFMWidthPt()][];
            double[][] aadTime = new double[settingsData.getTfmParametresMateriau().getTFMWidthPt()][];

            // Première colonne concernée par les courbes TCG
            int iStartColumn = salvoTFM.getTCGFirstColumn();
            double dt = salvoTFM.getDt();
            
            // Parcourir les courbes TCG (une par colonne)
            int iStartX = iStartColumn;
            // Each curve fills the next column in list order.
            for (ITCGCurve tcgCurve : salvoTFM.getTCGCurves())
            {
                Double tcgCurveGainOffset = tcgCurve.getGainOffset();
                boolean tcgCurveIsSynchronized = tcgCurve.isSynchronized();

                int nbPoints = tcgCurve.getPoints().size();
                double delayOffset = 0;

                aadGains[iStartX] = new double[nbPoints];
                aadTime[iStartX] = new double[nbPoints];

                int indPoint = 0;
                for (ITCGPoint point : tcgCurve.getPoints())
                {
                    if (indPoint == 0)
                    {
                        // Times are relative to each curve's first point, so every column starts
                        // at sample 0.
                        delayOffset = point.getTime();
                    }
                    Double gain = point.getGain();
                    aadGains[iStartX][indPoint] = gain;

                    // For example, points at 2.0 and 3.0 with dt 0.5 give samples 0 and 2.
                    double dTimeSamplePoint = (point.getTime() - delayOffset) / dt;
                    aadTime[iStartX][indPoint] = dTimeSamplePoint;

                    indPoint++;
                }

                iStartX++;

            }

            // The DAC is enabled before the values are sent. The TFM settings object is passed so
            // the device can use its geometry.
            device.getDacNumTFM().setActif(currentRange, true);
            device.getDacNumTFM().setValues(currentRange, null, null, aadTime, aadGains, false, settingsData);
            
        } else
        {
            device.getDacNumTFM().setActif(currentRange, false);
            // The disabled state is written with null tables.
            device.getDacNumTFM().setValues(currentRange, null, null, (double[][]) null, (double[][]) null, true, settingsData);
        }        
    }
    
    /**
     * Configurer le dac numérique si besoin
     * @param gate2Sync porte de synchronisation
     * @param tcgCurve courbe TCG, null pour désactiver le DAC
     * @param currentShot numéro physique du tir
     * @param delayOffset retard retranché aux bornes de la porte
     * @param frequencyEchMHz fréquence d'échantillonnage
     * @param timeslotNumber numéro du tir au sein de la salve
     * @throws AppliException 
     */
    private void configureDacNumerique(IGate gate2Sync, ITCGCurve tcgCurve, final int currentShot, double delayOffset, double frequencyEchMHz, int timeslotNumber) throws AppliException 
    {
        // Pas de courbe : désactiver le DAC
        if (tcgCurve == null)
        {
            device.setDacNumeriqueActif(currentShot, false);
            return;
        }

        // Mode courbe classique
        int indPoint = 0;
        // One extra entry holds a final step that keeps the last gain.
        int nbPoints = tcgCurve.getPoints().size();
        double[] aadGains = new double[nbPoints + 1];
        double[] aadTime = new double[aadGains.length];
        
        double timeOffset = 0.;
        for (ITCGPoint point : tcgCurve.getPoints())
        {
            double dGain = point.getGain();
            aadGains[indPoint] = dGain;
            // Durée depuis le point précédent
            double dTime = point.getTime() - timeOffset;
            // Times become durations since the previous point. Points at 0, 5 and 12 give
            // durations 0, 5 and 7.
            aadTime[indPoint] = dTime;
            timeOffset = point.getTime();
            indPoint++;
        }
        
        // Ajouter un dernier palier gardant le dernier gain
        aadTime[indPoint] = 32000; // 32 µs
        // The final step repeats the last gain, so a curve must have at least one point.
        aadGains[indPoint] = aadGains[indPoint - 1];

        // A leading zero duration is replaced by ten sample periods as computed here. For example,
        // a frequency of 1e8 gives 1e-8 × 10 × 1e6 = 0.1.
        if (aadTime[0] == 0.)
            aadTime[0] = (1. / frequencyEchMHz) * 10 * 1000000; // 10 points représenté par la première durée

        // Ecrire tableaux gain * temps deltaT + no changement
        if (!tcgCurve.isSynchronized())
        {
            // Unsynchronised curves clear the synchronisation window of the shot.
            device.setSynchroDacNumerique(currentShot, 0, 0, 0.0, 0.0, false);
        } 
        else
        {
            // Synchronised curves use the sync gate's threshold, with its sign forced as in
            // `configureGate`. The gate must be non-null here.
            double thresholdSynchro = gate2Sync.getThreshold();
            EThresholdType thresholdTypeVariable = gate2Sync.getThresholdType();

            double refAmplitudeTension = platform.getFirmwareProperties().asFwStandardProperties()
                                                 .getPASumAmplitudeRefValue();

            if (thresholdTypeVariable != null)
            {
                // Détection crête
                switch (thresholdTypeVariable)
                {
                    case POSITIVE:
                        thresholdSynchro = Math.abs(thresholdSynchro);
                        break;
                    case NEGATIVE:
                        thresholdSynchro = -Math.abs(thresholdSynchro);
                        break;
                    default:
                        break;
                }
            }

            // Height in bins, computed the same way as gate thresholds.
            double gateHeightBins = computeGateHeight(thresholdSynchro, refAmplitudeTension);
            // Window bounds for this timeslot, shifted back by the given delay. For example, start
            // 15 and end 40 with delay 5 give 10 and 35.
            double dEnd = gate2Sync.getEnd(timeslotNumber) - delayOffset;
            double dStart = gate2Sync.getStart(timeslotNumber) - delayOffset;

            device.setSynchroDacNumerique(currentShot, 0, dStart, dEnd, gateHeightBins, true);
        }
        // Gain and duration tables are written before the DAC is activated.
        device.setDacNumerique(currentShot, 0, aadGains, aadTime);

        // Activation Dac numérique
        device.setDacNumeriqueActif(currentShot, true);        
    }
    
    /**
     * Returns the aggregator from the last `configure` call, including any partial updates applied
     * since. It is null before the first `configure`.
     */
    @Override
    public IFullSettingsData getCurrentSettings()
    {
        return this.agregator;
    }

    /**
     * Get the number of salvos in the specified setting
     */
    @Override
    public int getSalvoCount()
    {
        // Returns the length of the per-range gate table, which `configure` sizes from the full
        // salvo list, or 0 before any configuration.
        if (this.gateAcquireBySalvo == null)
            return 0;
        
        return this.gateAcquireBySalvo.length;
    }    
}
