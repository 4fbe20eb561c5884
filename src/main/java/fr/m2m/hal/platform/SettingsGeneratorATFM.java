/*
 * Programs a Panther device for an ATFM acquisition with a single salvo, from full or partial
 * settings objects. configure clears the plages and sets the coders. It builds one plage of one
 * shot per active channel and obtains the TFM parameters from createATFMSettings, which computes
 * the image grids, element and pixel coordinates, the coupling time-of-flight grid, the digitizing
 * delay and the digitizing length. It then writes gains, PRF, pulse and emission/reception
 * channels, followed by the trigger and the coder used for acquisition. configurePartial routes
 * each partial update by type; the handler records it in the aggregator and writes the device,
 * stopping and restarting a running platform where needed. gateAcquire, acquiInfo, infoATFM,
 * retardNum, longueurNum and the aggregator are shared between these paths, so configure has to
 * run before any partial update.
 */
package fr.m2m.hal.platform;

import fr.deli.application.errtrace.AppliException;
import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.filtresiir.FiltresIirComputer;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.ISettingsGeneratorPanther;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.access.acquimodel.AcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.ObjectFactory;
import fr.m2m.hal.platform.access.acquimodel.PorteAcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.RafaleAcquiInfo;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.implementations.overwritter.zone.FullSettingsDataATFMZoneOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ECoderInput;
import fr.m2m.hal.settings.data.interfaces.base.ECoderTopDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.base.EThresholdType;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderInput;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the state that links a full configure to the later partial updates and getters for the one
 * salvo, index 0, that it programs.
 */
public class SettingsGeneratorATFM implements ISettingsGeneratorPanther {
    
    /**
     * Used to stop and restart acquisition around reconfiguration, to read firmware properties and
     * to reach the acquire-engine mediator.
     */
    public PlatformPanther platform;
    /**
     * Receives every register write; the gate and gain updates read back its plage and shot
     * layout, which configure sets up.
     */
    public PantherDevice device;
    
    /**
     * Starts true so the first getGates call rebuilds the array, and is set again whenever
     * configurePartialGates changes the gate count.
     */
    private boolean updateGate = true;
    /**
     * Gates of the single salvo: configure makes one summed gate, and configurePartialGates
     * replaces the array when the gate count changes. It stays null until a configure gets past
     * the material-zone check.
     */
    private GateImplEx[] gateAcquire;
    
    public SettingsGeneratorATFM(PantherDevice deviceExtend, PlatformPanther platformPanther) {
        device = deviceExtend;
        platform = platformPanther;
        
        // Field initializers, objectFactory's included, run before this constructor body even
        // though they are declared below it, so the factory is ready here.
        acquiInfo = objectFactory.createAcquiInfo();
    }
    
    /**
     * Acquisition description kept across calls: configure rebuilds its single rafale,
     * configurePartialGates appends porte entries, configureTrigger and configureAcqui set its
     * flags, and getAcquiInfo refreshes its offsets.
     */
    private final AcquiInfo acquiInfo;
    private final ObjectFactory objectFactory = new ObjectFactory();

    /**
     * Null until configure runs. Every partial handler records its values here first, so any
     * partial update needs an earlier configure.
     */
    private FullSettingsDataATFMAgregator agregator;
    
    @Override
    public void configure(final IFullSettingsData fullSettings) {
        // Stored before the material-zone check, so getCurrentSettings returns these settings even
        // when configure stops early.
        currentSettings = fullSettings;
        
        // Settings of any other kind fail here with ClassCastException. The device values below
        // are read through the zone overwriter, while the coder, trigger and acquisition parts are
        // read from the unwrapped settings.
        final IFullSettingsDataATFM fullSettingsATFM = (IFullSettingsDataATFM) fullSettings;
        final IFullSettingsDataATFM fullSettingsATFMZone = new FullSettingsDataATFMZoneOverwritter(fullSettingsATFM);
        
        agregator = new FullSettingsDataATFMAgregator(fullSettingsATFMZone);
        
        try {
            // Index of the only salvo programmed here; getSalvoCount reports 1 to match.
            int nSalve = 0;
            
            // Suppression de toutes les plages
            device.removeAllPlage();
            
            // Codeurs
            this.configureCoder(fullSettings.getCoder());
            
            // An early return here leaves the device with its plages removed and the coders set,
            // but without any parameter session, gates or trigger.
            if (fullSettingsATFMZone.getMaterialZone() == null) {
                // Obligatoire.
                return;
            }
            
            // Every device write from here up to stopSendParam belongs to one parameter session.
            device.startSendParam();
            
            // Cleared so that repeated configure calls keep exactly one rafale entry;
            // configurePartialGates reads it back at index 0.
            acquiInfo.getRafale().clear();
            
            // Pour l'ATFM, on doit avoir tous les voies émises et reçues.
            final int nbVoiesEmission = fullSettingsATFMZone.getTransducerReception().getActiveChannels().size();
            
            // Calcul du nombre de voies total
            int nTirsTotal = 0;
            int tirInit = 0;
            
            final RafaleAcquiInfo rafaleAcquiInfo = objectFactory.createRafaleAcquiInfo();
            acquiInfo.getRafale().add(rafaleAcquiInfo);
            // One shot per active reception channel, the same count used for emission because
            // every channel both emits and receives.
            rafaleAcquiInfo.setNbTirTotal(nbVoiesEmission);
            
            final int nPule = 0;
            
            // Shot numbers run 0 to n-1 in order; with 4 active channels the plage holds {0, 1, 2,
            // 3}.
            final int[] tabPule = new int[nbVoiesEmission];
            
            // Sur une source ATFM, les voies à émettre sont diffusées séquentiellement.
            for (int index = 0; index < nbVoiesEmission; index++) {
                tabPule[index] = tirInit + index;
            }
            
            nTirsTotal += tabPule.length;
            tirInit = nTirsTotal;
            // A single plage under pule 0 holds every shot; the gate code below reads these shots
            // back with getNumTirPlage(nSalve).
            device.addPlage(nPule, tabPule);
            
            // Une seule porte sommée.
            gateAcquire = new GateImplEx[1];
            
            // Fin de la définition des plages et pules.
            device.allPlagesSet();
            
            int iPule = 0;
            int iPorte = 0;
            
            // Has to run before the next two lines: it computes retardNum and longueurNum, and
            // fills the infoATFM sizes that the rafale info below reads.
            final TFMSettingsBase tfmSettings = this.createATFMSettings(nbVoiesEmission, fullSettingsATFMZone);
            
            device.setRetardNumerisation(nSalve, this.retardNum);
            device.setLongueurNumerisation(nSalve, this.longueurNum);
            // The rafale stores the ordinal of the ATFM setting type, not the enum itself.
            rafaleAcquiInfo.setTypeReglage(IRafaleAcquiInfo.ETypeReglage.REGLAGE_ATFM.ordinal());
            // All n channels emit and all n receive in this mode, which is why the reception count
            // set below equals the emission count.
            device.setModeTFM(nSalve, ETFMMode.ATFM_FULL_RECEPT, nbVoiesEmission, tfmSettings);
            device.getDacNumTFM().setActif(nSalve, false);
            device.getDacNumTFM().setValues(nSalve, null, null, (double[][]) null, (double[][]) null, true, tfmSettings);
            
            // Dans une rafale ATFM, on a toutes les émissions sur toutes les réceptions.
            rafaleAcquiInfo.setNbVoiesReception(nbVoiesEmission);
            
            // Image sizes in pixels come from computeInfoATFM, which createATFMSettings called
            // above.
            rafaleAcquiInfo.setAtfmProfileWidth(infoATFM.ImageCouplantWidth);
            rafaleAcquiInfo.setAtfmProfileHeight(infoATFM.ImageCouplantHeight);
            rafaleAcquiInfo.setTfmWidth(infoATFM.ImageMateriauWidth);
            rafaleAcquiInfo.setTfmHeight(infoATFM.ImageMateriauHeight);
            rafaleAcquiInfo.setWaterHeight(fullSettingsATFMZone.getWaterZone().getWaterHeight());
            
            // Calcul de la fréquence de numérisation. (Des MHz aux Hz)
            final double frequencyNum =
                    fullSettingsATFMZone.getTransducerReception().getSamplingFrequency() * 1E06;
            
            // The sampling frequency comes in MHz and is written in Hz; 25 MHz becomes 25,000,000.
            // configureGate later divides the device value back to MHz.
            device.setFrequenceNumerisaton(nSalve, frequencyNum);
            device.setModeRedresse(nSalve, false);
            device.setModeEnveloppe(nSalve, false);
            
            // Dans l'ATFM, il y a 1 porte sommée.
            final GateImplEx gateEx = new GateImplEx(nbVoiesEmission);
            // Slot 0 is the only slot of the array created above.
            gateAcquire[iPorte] = gateEx;
            
            gateEx.init(nbVoiesEmission);
            gateEx.setActive(true);
            
            // Porte et DAC
            final double[] starts = gateEx.getStarts();
            final double[] widths = gateEx.getWidths();
            final double[] heights = gateEx.getHeights();
            
            // The point arrays follow the length of starts, but the loop fills only the first
            // nbVoiesEmission entries, so the gate arrays have to hold at least that many.
            final int[] startPoints = new int[starts.length];
            final int[] widthPoints = new int[starts.length];
            final int[] heightBins = new int[starts.length];
            
            // Each shot gets a gate from 0 to the sampling depth at decimation 1. With 25 MHz
            // sampling and a 20 µs depth, startPoints is 0 and widthPoints is 500 samples.
            for (int i = 0; i < nbVoiesEmission; i++) {
                starts[i] = 0;
                widths[i] = fullSettingsATFMZone.getSamplingDepth();
                heights[i] = 0;
                
                startPoints[i] =
                        this.computeGateSampleCount(fullSettingsATFMZone.getTransducerReception()
                                .getSamplingFrequency(), 0, 1);
                widthPoints[i] =
                        this.computeGateSampleCount(fullSettingsATFMZone.getTransducerReception()
                                .getSamplingFrequency(), fullSettingsATFMZone.getSamplingDepth(), 1);
                heightBins[i] = 0;
            }
            
            gateEx.setHeightBins(heightBins);
            gateEx.setStartPoints(startPoints);
            gateEx.setWidthPoints(widthPoints);
            
            // Indice du tir physique pris en salve, c'est une écriture, mais indice!
            final int[] arrayShot = device.getNumTirPlage(nSalve);
            // The shot ids come from the plage built above, so they are 0 to n-1.
            gateEx.setIndicePhysicalShots(arrayShot);
            gateEx.setRelativeShotIds(arrayShot, nbVoiesEmission);
            gateEx.setIndex(32);
            gateEx.setSaveMaxHard(false);
            gateEx.setConditionStockageAscan(2);
            gateEx.setSaveAscan(false);
            gateEx.setSaveAD(false);
            gateEx.setSaveElem(false);
            gateEx.setMode(0);
            gateEx.setIndicePhysicalShots(device.getNumTirPlage(nSalve));
            
            // Info software
            final PorteAcquiInfo porteAcquiInfo = objectFactory.createPorteAcquiInfo();
            // The porte entry at index 0 belongs to this gate; configurePartialGates reuses it
            // instead of adding a new one.
            rafaleAcquiInfo.getPorte().add(porteAcquiInfo);
            porteAcquiInfo.setSaveTFM(true);
            porteAcquiInfo.setSaveAscanElem(false);
            
            iPorte++;
            
            // Gain général analogique.
            device.setGainGeneral(nSalve, fullSettingsATFMZone.getAnalogicGainOnElementaryChannel());
            
            // Gain général numérique. (Gain Numérique de formation de voie).
            final double gainNumerique =
                    fullSettingsATFMZone.getFirstNumericGainOnSum() + fullSettingsATFMZone.getSecondNumericGainOnSum();
            // The numeric gain is the sum of the two gains on the sum, so 6 and 4 give 10.
            device.setGainNumerique(nSalve, gainNumerique);
            
            // Fréquence de répétition des tirs. (Des MHz aux Hz)
            final int frequenceTir = (int) (fullSettingsATFMZone.getPRF() * 1E06);
            // PRF arrives in MHz and is multiplied by 1E06, then truncated to int; 0.0025 MHz
            // becomes 2500 Hz.
            device.setFrequenceTir(nSalve, frequenceTir);
            
            // Tension de la salve d'émission.
            final double tensionGeneral = fullSettingsATFMZone.getTransducerEmission().getPulseTension();
            device.setTensionGenerale(nSalve, tensionGeneral);
            
            // Largeur de pulse.
            final double largeurPulseGenerale = fullSettingsATFMZone.getTransducerEmission().getPulseWidth();
            device.setLargeurPulseGenerale(nSalve, largeurPulseGenerale);
            
            // Moyennage
            final EAverageMode averageOnChannel = fullSettingsATFMZone.getTransducerReception().getAverageMode();
            final int valMoyennage = averageOnChannel.getPower();
            final int stepMoyennageNum = averageOnChannel.getStep();
            
            // Channel averaging stays off after a full configure; only configurePartialUT turns it
            // on, when the average step exceeds 1.
            device.setAverageChannelEnable(nSalve, false);
            
            // Filtre numérique.
            device.setCoeffIir(null, nSalve);
            // Null coefficients are the value configurePartialUT sends for FIR_OFF, so a full
            // configure leaves the filter as FIR_OFF would.
            device.setCompressionActif(nSalve, false);
            device.setDacNumeriqueActif(nSalve, false);
            device.setDacEnable(nSalve, false);
            
            // Configuration de l'émission-réceptions de chaque pule.
            for (int indexTransducerEmission = 0; indexTransducerEmission < nbVoiesEmission; indexTransducerEmission++) {
                int idVoiesEmission = 0;
                
                final int pastille =
                        fullSettingsATFMZone.getTransducerEmission().getChannelMapping(indexTransducerEmission);
                device.setPastilleEmission(iPule, idVoiesEmission, pastille);
                device.setPulseEnable(iPule, idVoiesEmission, true);
                
                device.setRetardEmissionDetail(nSalve, iPule, idVoiesEmission, 0.0);
                
                for (int indexTransducerReception = 0; indexTransducerReception < nbVoiesEmission; indexTransducerReception++) {
                    final int pastilleR =
                            fullSettingsATFMZone.getTransducerReception().getChannelMapping(indexTransducerReception);
                    device.setPastilleReception(iPule, idVoiesEmission, pastilleR);
                    
                    device.setSommeEnable(iPule, idVoiesEmission, false);
                    device.setSaveEnable(iPule, idVoiesEmission, true);
                    
                    // Every emitter/receiver pair gets a zero reception delay, matching the zero
                    // emission delay set above.
                    device.setRetardReception(indexTransducerEmission, indexTransducerReception, 0.0);
                    
                    idVoiesEmission++;
                }
                
                // After the first pule idVoiesEmission equals n, so this writes the same reception
                // count that was set before the loop.
                if (indexTransducerEmission == 0) {
                    rafaleAcquiInfo.setNbVoiesReception(idVoiesEmission);
                }
                
                iPule++;
            }
            
            device.stopSendParam();
            
            // Trigger
            this.configureTrigger(fullSettings.getTrigger());
            // Runs only when a coder is present; it then throws for any trigger type other than
            // the three coder inputs, TIMER or CONTINUE.
            this.configureAcqui(fullSettings);
        } catch (final PropertyVetoException e) {
            // Both checked exception types are rethrown wrapped in RuntimeException, so callers of
            // configure see only unchecked exceptions.
            throw new RuntimeException(e);
        } catch (final AppliException e) {
            throw new RuntimeException(e);
        }
    }
    
    public void configurePartial(final IPartialSettingsGeneratorData partialSettings) {
        this.configurePartialInternal(partialSettings);
    }
    
    /**
     * Items are applied in list order, so a later item overrides an earlier one that touches the
     * same device value. A failure stops the loop and leaves the earlier items applied.
     */
    public void configurePartial(final List<IPartialSettingsGeneratorData> listPartialSettings) {
        for (final IPartialSettingsGeneratorData partialSettings : listPartialSettings) {
            this.configurePartialInternal(partialSettings);
        }
    }
    
    /**
     * The first matching interface wins. IPartialSettingsUT is passed to the emission and PRF
     * handlers, so it implements both. Because it is tested before them, a UT object goes to
     * configurePartialUT, which applies emission and PRF as well.
     */
    private void configurePartialInternal(final IPartialSettingsGeneratorData partialSettings) {
        try {
            if (partialSettings instanceof IPartialSettingsAcquisitionTrigger) {
                this.configurePartialTrigger((IPartialSettingsAcquisitionTrigger) partialSettings);
            } else if (partialSettings instanceof IPartialSettingsGain) {
                this.configurePartialGain((IPartialSettingsGain) partialSettings);
            } else if (partialSettings instanceof IPartialSettingsGates) {
                this.configurePartialGates((IPartialSettingsGates) partialSettings);
            } else if (partialSettings instanceof IPartialSettingsUT) {
                this.configurePartialUT((IPartialSettingsUT) partialSettings);
            } else if (partialSettings instanceof IPartialSettingsTransducerEmission) {
                this.configurePartialTransducerEmission((IPartialSettingsTransducerEmission) partialSettings);
            } else if (partialSettings instanceof IPartialSettingsPRF) {
                this.configurePartialPRF((IPartialSettingsPRF) partialSettings);
            } else if (partialSettings instanceof IPartialSettingsDataStreamEnabled) {
                this.configurePartialStream((IPartialSettingsDataStreamEnabled) partialSettings);
            } else if (partialSettings instanceof IPartialSettingsSampling) {
                this.configurePartialSampling((IPartialSettingsSampling) partialSettings);
            } else {
                throw new HALSettingsGeneratorDataInvalidException("Unknown partial settings type");
            }
        } catch (final AppliException e) {
            throw new RuntimeException(e);
        } catch (final PropertyVetoException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Records the values, then applies pulse, PRF, sampling frequency, channel averaging and the
     * IIR filter to the salvo the settings name, with acquisition stopped while it runs.
     */
    private void configurePartialUT(final IPartialSettingsUT partialSettings) throws AppliException {
        agregator.setPartialSettings(partialSettings);
        
        // Si l'appareil était déjà démarré, on le stoppe le temps de la
        // reconfiguration.
        // Ce témoin permettra de redémarrer l'appareil si besoin.
        boolean needStart = false;
        // The mode is captured before stopping, so the restart at the end puts the platform back
        // in the mode it had on entry.
        EAcquisitionMode startMode = null;
        if (platform.isStarted()) {
            needStart = true;
            startMode = platform.getCurrentMode();
            platform.stop();
        }
        
        // These nested handlers run after the stop, and the restart stays with this method through
        // needStart and startMode.
        this.configurePartialTransducerEmission(partialSettings);
        this.configurePartialPRF(partialSettings);
        
        // Fréquence d'échantillonnage
        final int nSalve = partialSettings.getSalvoIdx();
        // Kept in MHz: it is multiplied to Hz for the device but passed as MHz to computeCoeff
        // below.
        final double frequencySamplingNum = partialSettings.getTransducerReception().getSamplingFrequency();
        device.setFrequenceNumerisaton(nSalve, frequencySamplingNum * 1E06);
        
        // Moyennage sur les voies : valeur et mode
        final int stepMoyennageNum = partialSettings.getTransducerReception().getAverageMode().getStep();
        // A step of 1 or less switches averaging off; a step of 4 enables it with value 4 and mode
        // 0.
        if (stepMoyennageNum > 1) {
            device.setAverageChannelEnable(nSalve, true);
            device.setAverageChannelValue(nSalve, stepMoyennageNum);
            device.setAverageChannelMode(nSalve, 0);
        } else {
            device.setAverageChannelEnable(nSalve, false);
        }
        
        final IFIR FIR = partialSettings.getFIR();
        
        if (FIR.getFIRMode() == EFIRMode.FIR_OFF) {
            device.setCoeffIir(null, nSalve);
        } else {
            final FiltresIirComputer filterIIRCalcul = new FiltresIirComputer();
            final FiltresIirComputer.FiltresIirConsign consigneFiltre =
                    new FiltresIirComputer.FiltresIirConsign();
            
            final EFIRMode filterMode = partialSettings.getFIR().getFIRMode();
            
            consigneFiltre.tyepFiltre = 1;
            // The cutoffs start at the device filter bounds, and each mode overrides only the side
            // it filters, so a high-pass at 2 MHz keeps the device maximum as its high cutoff.
            consigneFiltre.freqCoupureBasMHz =
                    device.getMux().getFiltreIIRPanther().getFreqCoupureMin();
            consigneFiltre.freqCoupureHautMHz =
                    device.getMux().getFiltreIIRPanther().getFreqCoupureMax();
            
            switch (filterMode) {
            case FIR_HIGHPASS:
                consigneFiltre.freqCoupureBasMHz = FIR.getMinFrequency();
                break;
            case FIR_LOWPASS:
                consigneFiltre.freqCoupureHautMHz = FIR.getMaxFrequency();
                break;
            case FIR_BANDPASS:
                consigneFiltre.freqCoupureBasMHz = FIR.getMinFrequency();
                consigneFiltre.freqCoupureHautMHz = FIR.getMaxFrequency();
                break;
            // Any other mode keeps both device bounds.
            default:
                break;
            }
            
            // The coefficients are computed for the sampling frequency in MHz read above and are
            // written for this salvo only.
            final int tabCoeff[] =
                    filterIIRCalcul.computeCoeff(consigneFiltre, frequencySamplingNum);
            device.setCoeffIir(tabCoeff, nSalve);
        }
        
        // Si l'appareil était démarré au départ de cette fonction, on le
        // redémarre.
        if (needStart) {
            platform.start(startMode);
        }
    }
    
    /**
     * Writes the analog gain and the summed numeric gain the way configure does, then one
     * balancing gain per shot of the salvo's plage.
     */
    private void configurePartialGain(final IPartialSettingsGain partialSettings) throws AppliException {
        agregator.setPartialSettings(partialSettings);
        
        // Gain général analogique.
        final int nSalve = partialSettings.getSalvoIdx();
        final double numericGainOnSum =
                partialSettings.getFirstNumericGainOnSum() + partialSettings.getSecondNumericGainOnSum();
        device.setGainGeneral(nSalve,
                partialSettings.getAnalogicGainOnElementaryChannel());
        device.setGainNumerique(nSalve, numericGainOnSum);
        
        // Gain de ligne par tir.
        final double[] maxBeamAmplitude = partialSettings.getBeamBalancingGain();
        
        // Balancing gain i goes to the i-th shot of the plage, so the array needs at least as many
        // entries as the plage has shots. Otherwise an ArrayIndexOutOfBoundsException ends the
        // loop after the earlier shots have already been written.
        final int[] tableauTir = device.getNumTirPlage(nSalve);
        for (int i = 0; i < tableauTir.length; i++) {
            device.setGainNumeriqueTir(tableauTir[i], maxBeamAmplitude[i]);
        }
    }
    
    /**
     * Unlike the emission handler, this one brackets its single device write with a stop and
     * restart when the platform is running.
     */
    private void configurePartialPRF(final IPartialSettingsPRF partialSettings) throws AppliException {
        agregator.setPartialSettings(partialSettings);
        
        final int nSalve = partialSettings.getSalvoIdx();
        
        // Fréquence de répétition des tirs. (Des MHz aux Hz)
        final int frequenceTir = (int) (partialSettings.getPRF() * 1E06);
        
        boolean needStart = false;
        EAcquisitionMode platformMode = null;
        
        if (platform.isStarted()) {
            needStart = true;
            platformMode = platform.getCurrentMode();
            platform.stop();
        }
        
        device.setFrequenceTir(nSalve, frequenceTir);
        
        if (needStart) {
            platform.start(platformMode);
        }
    }
    
    /**
     * Writes only the pulse voltage and width, without stopping the platform.
     */
    private void configurePartialTransducerEmission(
            final IPartialSettingsTransducerEmission partialSettings) throws AppliException {
        agregator.setPartialSettings(partialSettings);
        
        final int nSalve = partialSettings.getSalvoIdx();
        
        // Tension de la salve d'émission.
        final double tensionGeneral = partialSettings.getTransducerEmission().getPulseTension();
        // Largeur de pulse.
        final double largeurPulseGenerale = partialSettings.getTransducerEmission().getPulseWidth();
        device.setTensionGenerale(nSalve, tensionGeneral);
        device.setLargeurPulseGenerale(nSalve, largeurPulseGenerale);
    }
    
    /**
     * Rebuilds or updates the salvo's gates from the partial settings. It needs an earlier
     * configure, because it reads gateAcquire and the rafale entry that configure creates.
     */
    private void configurePartialGates(final IPartialSettingsGates partialSettings) throws AppliException,
    PropertyVetoException {
        agregator.setPartialSettings(partialSettings);
        
        final int salvoIdx = partialSettings.getSalvoIdx();

        final List<IGate> gateList = partialSettings.getGates();
        final int nGates = gateList.size();
        boolean createNewGate = false;
        int nbGatePrev = gateAcquire.length;
        
        boolean needStart = false;
        EAcquisitionMode platformMode = null;
        // A count change replaces the whole array with fresh gates, flags getGates for a rebuild
        // and stops a running platform until the end of this method. With an unchanged count, the
        // existing gate objects are updated in place and the platform keeps running.
        if (nGates != nbGatePrev) {
            updateGate = true;
            createNewGate = true;
            gateAcquire = new GateImplEx[nGates];
            
            if (platform.isStarted()) {
                needStart = true;
                platformMode = platform.getCurrentMode();
                platform.stop();
            }
        }
        
        // On cherche la décimation la plus faible parmi toutes les portes.
        int decimation = Integer.MAX_VALUE;
        // The smallest factor over all gates is used for every gate; factors {4, 2} and {8} give
        // 2.
        for (int iGate = 0; iGate < nGates; iGate++) {
            final IGate gate = gateList.get(iGate);
            for (final Integer itDec : gate.getDecimationFactors()) {
                if (itDec.intValue() < decimation) {
                    decimation = itDec.intValue();
                }
            }
        }
        
        // When no gate has a factor, including an empty gate list, decimation falls back to 1, the
        // minimum computeGateSampleCount accepts.
        if (decimation == Integer.MAX_VALUE) {
            decimation = 1;
        }
        
        for (int iGate = 0; iGate < nGates; iGate++) {
            GateImplEx gateEx = gateAcquire[iGate];
            
            if (createNewGate) {
                gateEx = new GateImplEx();
                gateAcquire[iGate] = gateEx;
                
                // Each new gate is sized to the plage's shot count.
                final int gateCount = device.getNumTirPlage(salvoIdx).length;
                
                gateEx.init(gateCount);
                gateEx.setActive(true);
                
                // configureGate fills the porte entry of each new gate; configure made only the
                // first.
                final List<PorteAcquiInfo> portes = acquiInfo.getRafale().get(salvoIdx).getPorte();
                // Entries are added only in index order: with the one entry configure left, gate 0
                // reuses it and gate 1 appends index 1, while a list already longer than iGate
                // keeps its entry.
                if (portes.size() == iGate) {
                    portes.add(objectFactory.createPorteAcquiInfo());
                }
            }
            
            // createNewGate decides whether ids and save flags are rewritten; positions,
            // thresholds and detection mode are recomputed in every case.
            this.configureGate(salvoIdx, iGate, gateList.get(iGate), gateEx, createNewGate, decimation);
        }
        
        if (needStart) {
            platform.start(platformMode);
        }
    }
    
    /**
     * Turns one IGate into the sample positions, thresholds and detection mode of a GateImplEx for
     * the salvo.
     */
    private void configureGate(final int salvoIdx, final int gateIdx, final IGate gate, final GateImplEx gateEx,
            boolean createNew, final int decimation) throws AppliException, PropertyVetoException {
        // The delay read for the plage's first shot is applied to every shot of the gate; gate
        // starts become times relative to it.
        final double retardNumerisation = device.getRetardNumerisation(
                device.getNumTirPlage(salvoIdx)[0]);
        final int sizeOfGate = device.getNumTirPlage(salvoIdx).length;
        final GateImplEx gateExPrev = gateAcquire[gateIdx];
        
        // Gestion de la somme
        final boolean isSum = gate.getId() == 32;
        
        // Ids, save flags and porte info are written only for a newly created gate; an existing
        // gate keeps the ones set when it was created.
        if (createNew) {
            final int[] arrayShot = device.getNumTirPlage(salvoIdx);
            
            // Indice du tir physique pris en salve, c'est une écriture, mais indice !
            gateEx.setIndicePhysicalShots(arrayShot);
            gateEx.setRelativeShotIds(arrayShot, sizeOfGate);
            gateEx.setIdCapture(gate.getId());
            gateEx.setIndex(gateIdx);
            gateEx.setSaveElem(false);
            gateEx.setSaveMaxHard(false);
            gateEx.setConditionStockageAscan(2);
            gateEx.setNbEcho(1);
            gateEx.setDeltaT(0.25);
            
            // Info software
            final PorteAcquiInfo acquiGateInfo =
                    acquiInfo.getRafale().get(salvoIdx).getPorte().get(gateIdx);
            acquiGateInfo.setNbEcho(1);
            // Raw-signal saving depends on the decimation chosen across all gates, while peak
            // saving does not.
            boolean isARawActivated = gate.isSignalEnabled(decimation);
            boolean isADActivated = gate.isPeakEnabled();
            
            // The id stored in the porte info is 32 for the summed gate and gateIdx - 1 for any
            // other gate, so gate index 2 is stored as 1.
            if (isSum) {
                gateEx.setSaveAscan(isARawActivated);
                gateEx.setSaveAD(isADActivated);
                
                acquiGateInfo.setSaveAscan(isARawActivated);
                acquiGateInfo.setSaveAD(isADActivated);
                
                acquiGateInfo.setGateId(32);
            } else {
                gateEx.setSaveAscan(isARawActivated);
                gateEx.setSaveAD(isADActivated);
                
                acquiGateInfo.setSaveAscan(isARawActivated);
                acquiGateInfo.setSaveAD(isADActivated);
                
                acquiGateInfo.setGateId(gateIdx - 1);
            }
            
            gateEx.setIndicePhysicalShots(device.getNumTirPlage(salvoIdx));
        }
        
        // Récupération de la fréquence de numérisation pour le calcul des
        // échantillons.
        final double frequenceNumerisation = (device.getFrequenceNumerisaton(salvoIdx))
                / 1E06;
        
        // The frequency is read back from the device in Hz and divided to MHz, so the samples
        // follow whatever configure or configurePartialUT last wrote.
        final double[] starts = gateEx.getStarts();
        final double[] widths = gateEx.getWidths();
        final double[] heights = gateEx.getHeights();
        
        int[] startPoints = gateEx.getStartPoints();
        int[] widthPoints = gateEx.getWidthPoints();
        int[] heightBins = gateEx.getHeightBins();
        
        // A gate without point arrays gets new ones the length of starts, attached to the gate so
        // that later updates write into them in place.
        if (startPoints == null) {
            startPoints = new int[starts.length];
            widthPoints = new int[starts.length];
            heightBins = new int[starts.length];

            gateEx.setStartPoints(startPoints);
            gateEx.setWidthPoints(widthPoints);
            gateEx.setHeightBins(heightBins);
        }
        
        final EThresholdType thresholdType = gate.getThresholdType();
        // Firmware reference amplitude; computeGateHeight scales the percentage threshold against
        // it.
        final double refValue =
                platform.getFirmwareProperties(EnumFirmwareCategory.STANDARD).asFwStandardProperties()
                .getPASumAmplitudeRefValue();
        
        // The loop covers sizeOfGate shots, so every gate array has to hold at least the plage's
        // shot count.
        for (int iGatePhysique = 0; iGatePhysique < sizeOfGate; iGatePhysique++) {
            // The start is taken relative to the digitizing delay, in µs. A start of 12 µs with a
            // 2 µs delay at 50 MHz and decimation 2 gives 10 µs, 500 samples and 250 decimated
            // points. The width uses the same conversion without the delay.
            starts[iGatePhysique] = gate.getStart(iGatePhysique) - retardNumerisation;
            widths[iGatePhysique] = gate.getLength(iGatePhysique);
            
            final double start = gate.getStart(iGatePhysique) - retardNumerisation;
            final int startPoint =
                    this.computeGateSampleCount(frequenceNumerisation, start, decimation);
            final int widthPoint =
                    this.computeGateSampleCount(frequenceNumerisation, gate.getLength(iGatePhysique), decimation);
            
            startPoints[iGatePhysique] = startPoint;
            widthPoints[iGatePhysique] = widthPoint;
            
            final double thresholdPourCent;
            double threshold;
            if (!isSum) {
                threshold = gate.getThreshold();
                // Dans la gestion en POURCENT de l'encodage, il faut faire
                // attention aux seuils négatifs.
                if (thresholdType != null) {
                    // POSITIVE forces the threshold positive and NEGATIVE forces it negative: -30
                    // with POSITIVE becomes 30, and 30 with NEGATIVE becomes -30. ABSOLUTE or a
                    // null type keeps it as given.
                    switch (thresholdType) {
                    case ABSOLUTE:
                        break;
                    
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
                thresholdPourCent = threshold;
                
                // The bin is the percentage of refValue truncated toward zero; 30 percent of 32767
                // gives 9830.
                final int binThreshold =
                        this.computeGateHeight(thresholdPourCent, refValue);
                
                heights[iGatePhysique] = thresholdPourCent;
                heightBins[iGatePhysique] = binThreshold;
            } else {
                // The summed gate has no threshold, so both its height and its bin are 0.
                heights[iGatePhysique] = 0;
                heightBins[iGatePhysique] = 0;
            }
            
        }
        
        // Each peak mode maps to one device mode code for ABSOLUTE thresholds and to another code
        // shared by POSITIVE and NEGATIVE. Any other peak mode or threshold type leaves the gate's
        // previous mode. A non-summed gate needs a non-null threshold type here, because a Java
        // switch on a null enum throws NullPointerException.
        if (!isSum) {
            switch (gate.getPeakDetectionMode()) {
            case FIRST_PEAK:
                switch (thresholdType) {
                case ABSOLUTE:
                    gateEx.setMode(9);
                    break;
                case POSITIVE:
                case NEGATIVE:
                    gateEx.setMode(1);
                    break;
                default:
                    break;
                }
                break;
            case FIRST_PEAK_THRESHOLD_CROSSING:
                switch (thresholdType) {
                case ABSOLUTE:
                    gateEx.setMode(10);
                    break;
                case POSITIVE:
                case NEGATIVE:
                    gateEx.setMode(2);
                    break;
                default:
                    break;
                }
                break;
            case LAST_PEAK:
                switch (thresholdType) {
                case ABSOLUTE:
                    gateEx.setMode(11);
                    break;
                case POSITIVE:
                case NEGATIVE:
                    gateEx.setMode(3);
                    break;
                default:
                    break;
                }
                break;
            case PEAK_MAX:
                switch (thresholdType) {
                case ABSOLUTE:
                    gateEx.setMode(8);
                    break;
                case POSITIVE:
                case NEGATIVE:
                    gateEx.setMode(0);
                    break;
                default:
                    break;
                }
                break;
            case PEAK_MAX_THRESHOLD_CROSSING:
                switch (thresholdType) {
                case ABSOLUTE:
                    gateEx.setMode(102);
                    break;
                case POSITIVE:
                case NEGATIVE:
                    gateEx.setMode(101);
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
     * The aggregator keeps these values even though the call then throws, so the aggregated
     * settings change without any device write.
     */
    private void configurePartialStream(final IPartialSettingsDataStreamEnabled partialSettings) throws AppliException {
        agregator.setPartialSettings(partialSettings);
        throw new UnsupportedOperationException();
    }
    
    /**
     * Traite le retard de numérisation
     */
    private void configurePartialSampling(final IPartialSettingsSampling partialSettings) throws AppliException {
        agregator.setPartialSettings(partialSettings);
        
        final int nSalve = partialSettings.getSalvoIdx();
        
        final double delay = partialSettings.getSamplingDelayOffset();
        // Le retard de numérisation n'est pas encore appliqué : il faudrait
        // aussi recalculer toutes les portes.
        
        System.out.println("!!!!!!!!!!!! DELAY Sampling non géré");
    }
    
    /**
     * Reconfigures the three coder inputs, then sets one divider: channel 0 for the time-driven
     * types, and channels 1 to 3 for coder inputs 1 to 3.
     */
    private void configurePartialTrigger(final IPartialSettingsAcquisitionTrigger partialSettings)
            throws AppliException {
        agregator.setPartialSettings(partialSettings);
        
        final ITrigger acquisitionTrigger = partialSettings.getTrigger();
        this.configureCoder(partialSettings.getCoder());
        
        // Diviseur, en coup.
        final int triggerDiviseur = acquisitionTrigger.getCoderStep();
        
        final double frequenceRafalesHz = acquisitionTrigger.getTimerFrequency();
        
        final ETriggerType triggerType = acquisitionTrigger.getType();
        switch (triggerType) {
        case CONTINUE:
            // Période du trigger augmentée de 5 µs.
            final double period = 5 + device.getDureeTriggerMicroSec();
            // The period in µs is converted to Hz: a 95 µs trigger duration gives a 100 µs period,
            // so the timer runs at 10,000 Hz.
            final double freqTimer = 1000000d / period;
            device.setCoderDiviseur(0, freqTimer);
            break;
        case TIMER:
            // The timer frequency is passed as given, whereas CONTINUE derives its frequency from
            // the trigger duration.
            device.setCoderDiviseur(0, frequenceRafalesHz);
            break;
        case CODER_INPUT_1:
            // For coder inputs the divider is the coder step count.
            device.setCoderDiviseur(1, triggerDiviseur);
            break;
        case CODER_INPUT_2:
            device.setCoderDiviseur(2, triggerDiviseur);
            break;
        case CODER_INPUT_3:
            device.setCoderDiviseur(3, triggerDiviseur);
            break;
        default:
            break;
        }
    }
    
    @Override
    public IAcquisitionInformation getAcquisitionInformation(IFullSettingsData fullSettings) {
        // Settings that are not ATFM fail here with ClassCastException.
        final IFullSettingsDataATFM fullSettingsATFM = (IFullSettingsDataATFM) fullSettings;
        
        final int salvoCount = 1;
        
        // One stimulation per active reception channel, the same count configure uses for its
        // shots.
        final int totalStimulationCount =
                fullSettingsATFM.getTransducerReception().getActiveChannels().size();
        
        final int frameSize = AcquisitionInformation.getAcquisitionFrameSize(fullSettingsATFM);
        
        final int configID = 1;
        
        // Si le nombre de plages ne correspond plus, on refait la
        // configuration.
        if (salvoCount != device.getNbPlage()) {
            // A device with a different plage count is reconfigured only while it is stopped; a
            // started device is reported as it is, with the counts computed above.
            if (!device.isStarted()) {
                this.configure(fullSettings);
            }
        }
        
        return new AcquisitionInformation(device, fullSettings, frameSize, configID, totalStimulationCount);
    }
    
    /**
     * Reads the frame size, plage count and shot count straight from the device and passes no
     * settings. Here configID is the plage count, whereas the overload above uses 1.
     */
    public IAcquisitionInformation getAcquisitionInformation() {
        final int frameSize = device.getRafaleSize();
        
        final int configID = device.getNbPlage();
        final int totalStimulationCount = device.getNbTirs();
        
        return new AcquisitionInformation(device, null, frameSize, configID, totalStimulationCount);
    }
    
    public void exportSettings(final File file) {
        device.getPantherSettings().saveRegisters(file.getPath());
    }
    
    /**
     * Digitizing delay in µs, set by fillCouplingTofGrid to the smallest coupling time of flight
     * minus 0.1. configure writes it to the device, and computeLongueurNum subtracts it.
     */
    public double retardNum;
    /**
     * Digitizing length in µs from computeLongueurNum, capped at the sampling depth.
     */
    public double longueurNum;
    public IFullSettingsData currentSettings;
    
    @Override
    public GateImplEx[] getGates() {
        // After each rebuild, copies the gates into a new array of the same length and order once
        // and clears updateGate; every other call returns the stored array itself. A null array is
        // returned as null and the flag stays set.
        if (updateGate) {
            if (gateAcquire != null) {
                final List<GateImplEx> gateAcquireReworked = new ArrayList<>();
                final int gateLength = gateAcquire.length;
                for (int indexGate = 0; indexGate < gateLength; indexGate++) {
                    final GateImplEx gate = gateAcquire[indexGate];
                    gateAcquireReworked.add(gate);
                }
                
                gateAcquire = new GateImplEx[gateAcquireReworked.size()];
                gateAcquireReworked.toArray(gateAcquire);
                updateGate = false;
            }
        }
        
        return gateAcquire;
    }
    
    /**
     * Truncates time × frequency to whole samples, then divides by the decimation and rounds up:
     * 10.3 µs at 50 MHz gives 515 samples, and decimation 4 gives 129 because 515 / 4 leaves a
     * remainder of 3.
     */
    public int computeGateSampleCount(final double frequencyMHz, final double timeInMicrosecond, final int decimationFactor) {
        // A decimation of 0 would divide by zero and a negative one would flip the sign, so both
        // are rejected; the exception is unchecked, since the method declares none.
        if(decimationFactor < 1) {
            throw new HALSettingsGeneratorDataInvalidException("Invalid decimation factor (" + decimationFactor + ")");
        }
        
        final int point = (int) (timeInMicrosecond * frequencyMHz);
        int subSamplePoint = point / decimationFactor;
        if(point % decimationFactor != 0) {
            subSamplePoint++;
        }
        
        return subSamplePoint;
    }
    
    /**
     * Returns the percentage of the reference value truncated toward zero for either sign: 30 with
     * 32767 gives 9830, and -30 gives -9830.
     */
    public int computeGateHeight(final double thresholdPourCent, final double refValue) {
        if (thresholdPourCent > 0) {
            return (int) ((refValue * thresholdPourCent) / 100);
        }
        return (int) ((refValue * thresholdPourCent) / 100);
    }
    
    /**
     * Image grid filled by computeInfoATFM: the pixel counts of the coupling image (water zone)
     * and the material image, and each zone's size divided by its pixel count.
     */
    private static class SettingsATFMInformation {
        public int ImageCouplantWidth;
        public int ImageCouplantHeight;
        public int ImageMateriauWidth;
        public int ImageMateriauHeight;
        public double CouplantXPixelSizeMM;
        public double CouplantZPixelSizeMM;
        public double MateriauXPixelSizeMM;
        public double MateriauZPixelSizeMM;
    }
    
    /**
     * Overwritten on each configure; createATFMSettings and the coordinate and time-of-flight
     * methods read it.
     */
    private final SettingsATFMInformation infoATFM = new SettingsATFMInformation();
    
    /**
     * Every salvo index gets the same array, since there is only one salvo.
     */
    @Override
    public GateImplEx[] getGatesForSalvo(final int salvoIdx) {
        return gateAcquire;
    }
    
    /**
     * Order matters here. computeInfoATFM fills infoATFM, which the grid sizes, zones and pixel
     * coordinates below read. computeProbeCoordinate must run before fillCouplingTofGrid and
     * computeLongueurNum, because both read V_xe/V_ze and V_xp/V_zp. fillCouplingTofGrid sets
     * retardNum, which the contributions' delays then take and computeLongueurNum subtracts.
     * Besides returning the settings, this sets retardNum, longueurNum, infoATFM and the firmware
     * TFM amplitude bounds.
     */
    private TFMSettingsBase createATFMSettings(final int nbVoiesEmission, final IFullSettingsDataATFM sonicSettingsATFM) {
        
        final TFMSettingsBase tfmSettings = new TFMSettingsBase();
        
        tfmSettings.setIsATFM(true);
        
        // The envelope flag also sets the minimum amplitude bound further down.
        boolean enveloppeType = sonicSettingsATFM.getMaterialZone().isEnvelopEnabled();
        tfmSettings.setEnvelope(enveloppeType);
        
        // Taille des grilles
        tfmSettings.getTfmParametresCouplant().setGrids(nbVoiesEmission * 2);
        // Grids count 2n positions, n emitters followed by the same n as receivers;
        // fillCouplingTofGrid halves this count to get the n emitters back.
        tfmSettings.getTfmParametresMateriau().setGrids(nbVoiesEmission * 2);
        
        // Calcul de la fréquence de numérisation. (Des MHz aux Hz)
        final double frequencyNum =
                sonicSettingsATFM.getTransducerReception().getSamplingFrequency() * 1E06;
        
        tfmSettings.getTfmParametresGeneraux().setFrequency(frequencyNum);
        
        // S'occupe de fixer les paramètres associés à l'image
        this.computeInfoATFM(sonicSettingsATFM);
        
        // Pas du traducteur.
        final double raw_step_x = sonicSettingsATFM.getTransducerPitch();
        
        // Gain numérique du profil.
        tfmSettings.getTfmParametresAdapt().setGainNumCouplant(
                sonicSettingsATFM.getNumericGainOnSumOfProfil());
        
        // One contribution per emitter-receiver pair, n² in all: 256 for 16 channels.
        final int nbVoiesSTA = nbVoiesEmission * nbVoiesEmission;
        
        final int[] v_weightsSTA = new int[nbVoiesSTA];
        final int[] v_emittersSTA = new int[nbVoiesSTA];
        final int[] v_receiversSTA = new int[nbVoiesSTA];
        final int[] v_contributorsSTA = new int[nbVoiesSTA];
        final double[] v_delaysSTA = new double[nbVoiesSTA];
        
        // Pair k uses emitter k / n and receiver n + k % n, so receivers are indexed in the second
        // half of the coordinate arrays. With n = 4, pair 6 uses emitter 1 and receiver 6, which
        // repeats element 2.
        for (int voieCoupleII = 0; voieCoupleII < nbVoiesSTA; voieCoupleII++) {
            v_weightsSTA[voieCoupleII] = 1;
            
            v_emittersSTA[voieCoupleII] = (voieCoupleII / nbVoiesEmission);
            v_receiversSTA[voieCoupleII] = (nbVoiesEmission + (voieCoupleII % nbVoiesEmission));
            v_contributorsSTA[voieCoupleII] = (voieCoupleII);
        }
        
        ((FwTFMProperties) platform.getFirmwareProperties(EnumFirmwareCategory.TFM))
                .setTFMAmplitudeMaxValue(Short.MAX_VALUE * nbVoiesSTA);
        // The amplitude bounds scale with the n² summed contributions: Short.MAX_VALUE × n² is
        // 8,388,352 for 16 channels, and both products fit in int up to 256 channels. With the
        // envelope enabled the minimum is 0 instead.
        int TFMMinValue = Short.MIN_VALUE * nbVoiesSTA;
        if (enveloppeType) {
            TFMMinValue = 0;
        }
        ((FwTFMProperties) platform.getFirmwareProperties(EnumFirmwareCategory.TFM))
                .setTFMAmplitudeMinValue(TFMMinValue);
        
        // Configuration de la source
        tfmSettings.getTfmParametresMateriau().setV_delays(v_delaysSTA);
        tfmSettings.getTfmParametresMateriau().setV_weights(v_weightsSTA);
        tfmSettings.getTfmParametresMateriau().setV_emitters(v_emittersSTA);
        tfmSettings.getTfmParametresMateriau().setV_receivers(v_receiversSTA);
        tfmSettings.getTfmParametresMateriau().setV_contributors(v_contributorsSTA);
        
        // Coupe de type : -1 == flash
        final int[] v_bounds_per_columnSTA = new int[1];
        v_bounds_per_columnSTA[0] = -1;
        tfmSettings.getTfmParametresMateriau().setV_bounds_per_column(v_bounds_per_columnSTA);
        
        // C'est le même pour formation de voies en eau.
        tfmSettings.getTfmParametresCouplant().setV_delays(v_delaysSTA);
        tfmSettings.getTfmParametresCouplant().setV_weights(v_weightsSTA);
        tfmSettings.getTfmParametresCouplant().setV_emitters(v_emittersSTA);
        tfmSettings.getTfmParametresCouplant().setV_receivers(v_receiversSTA);
        tfmSettings.getTfmParametresCouplant().setV_contributors(v_contributorsSTA);
        // Coupe de type : -1 == flash
        tfmSettings.getTfmParametresCouplant().setV_bounds_per_column(new int[] {-1});
        
        // -------------------------------------------------------------------------------------------------------------------
        // Calcul des dimensions de la grille de formation de voies
        final int sizeGridVolumeCouplant =
                this.infoATFM.ImageCouplantWidth * this.infoATFM.ImageCouplantHeight * nbVoiesEmission;
        final int sizeGridVolumeMateriau =
                this.infoATFM.ImageCouplantWidth * this.infoATFM.ImageCouplantHeight * nbVoiesEmission;
        
        final int volumeTotalUtilePourImage = sizeGridVolumeCouplant + sizeGridVolumeMateriau;
        
        // Allocation GRILLE STA
        final double[] v_TOFsSTA =
                new double[sizeGridVolumeCouplant + sizeGridVolumeMateriau];
        // The grid holds two blocks of n × couplant height × couplant width times, which is
        // exactly what fillCouplingTofGrid writes: once for emitters, then again for receivers.
        tfmSettings.getTfmParametresCouplant().setV_tof(v_TOFsSTA);
        
        // -------------------------------------------------------------------------------------------------------------------
        
        // Delay à 0.
        tfmSettings.setDelay(0);
        
        // TenseurAxeX2D
        final Zone2D zoneMMWaterSTA = new Zone2D();
        
        // The zones are in pixel indices, not mm: a 100-pixel-wide image spans 0 to 99 with step
        // 1.
        zoneMMWaterSTA.setMinX(0);
        zoneMMWaterSTA.setMaxX(this.infoATFM.ImageCouplantWidth - 1);
        
        zoneMMWaterSTA.setMinY(0);
        zoneMMWaterSTA.setMaxY(this.infoATFM.ImageCouplantHeight - 1);
        
        zoneMMWaterSTA.setStepX(1);
        zoneMMWaterSTA.setStepY(1);
        
        tfmSettings.setZoneMmRawCouplant(zoneMMWaterSTA);
        
        // TenseurAxeX2D
        final Zone2D zoneMMTissuSTA = new Zone2D();
        
        // The material image uses the same pixel-index layout, sized from infoATFM's material
        // counts.
        zoneMMTissuSTA.setMinX(0);
        zoneMMTissuSTA.setMaxX(this.infoATFM.ImageMateriauWidth - 1);
        
        zoneMMTissuSTA.setMinY(0);
        zoneMMTissuSTA.setMaxY(this.infoATFM.ImageMateriauHeight - 1);
        
        zoneMMTissuSTA.setStepX(1);
        zoneMMTissuSTA.setStepY(1);
        
        tfmSettings.setZoneMmRawMateriau(zoneMMTissuSTA);
        
        // Calcul des coordonnées des pâstilles.
        this.computeProbeCoordinate(sonicSettingsATFM, tfmSettings);
        
        // Inclinaison du traducteur
        tfmSettings.getTfmParametresAdapt().setTilt(sonicSettingsATFM.getTransducerTilt());
        
        // Paramètres du profileur eau.
        tfmSettings.getTfmParametresAdapt().setOrder(
                sonicSettingsATFM.getProfilerPolynomeOrder());
        tfmSettings.getTfmParametresAdapt().setRange(
                sonicSettingsATFM.getProfilerPolynomRange());
        tfmSettings.getTfmParametresAdapt().setThreshold(
                sonicSettingsATFM.getProfilerAmplitudeThreshold());
        
        // hauteur d'eau.
        tfmSettings.getTfmParametresCouplant().setWaterHeight(
                sonicSettingsATFM.getWaterZone().getWaterHeight());
        // The material settings take their water height from the material zone, while the coupling
        // settings take it from the water zone.
        tfmSettings.getTfmParametresMateriau().setWaterHeight(
                sonicSettingsATFM.getMaterialZone().getWaterHeight());
        
        // Vitesse. (De m/s à mm/ µs)
        tfmSettings.getTfmParametresCouplant().setSpeed(
                sonicSettingsATFM.getWaterZone().getSpeed() / 1000d);
        // Dividing by 1000 turns m/s into mm/µs, so 1480 m/s becomes 1.48, and a distance in mm
        // divided by it gives µs.
        tfmSettings.getTfmParametresMateriau().setSpeed(
                sonicSettingsATFM.getMaterialZone().getSpeed() / 1000d);
        
        // Temps de vol dans le couplant.
        this.fillCouplingTofGrid(sonicSettingsATFM, tfmSettings);
        // Même retard pour toutes les contributions, celui que fillCouplingTofGrid vient de calculer
        Arrays.fill(v_delaysSTA, -1 * this.retardNum);
        
        // Reads the element coordinates that computeProbeCoordinate set and the retardNum just
        // computed, so it has to stay last.
        this.longueurNum =
                this.computeLongueurNum(sonicSettingsATFM,
                        tfmSettings.getTfmParametresAdapt().getV_xe(),
                        tfmSettings.getTfmParametresAdapt().getV_ze());
        
        return tfmSettings;
    }
    
    /**
     * Follows a straight line from the smallest element coordinates to the material zone's far
     * corner, splits it between water and material, converts each part to time, then doubles the
     * total, subtracts retardNum and caps the result at the sampling depth.
     */
    private double computeLongueurNum(final IFullSettingsDataATFM sonicSettingsATFM,
            final double[] xePosEau, final double[] zePosEau) {
        // Temps aller-retour jusqu'au point extrême du matériau, borné par la
        // profondeur d'échantillonnage.
        final double limTest_x = sonicSettingsATFM.getMaterialZone().getCenterX()
                + sonicSettingsATFM.getMaterialZone().getSizeX() / 2.0;
        final double limTest_z = sonicSettingsATFM.getMaterialZone().getCenterZ()
                + sonicSettingsATFM.getMaterialZone().getSizeZ() / 2.0;
        
        // Minimum over the element coordinates; the xe and ze arrays have the same length, and
        // with empty arrays both minimums stay at Double.MAX_VALUE.
        double xe_min = Double.MAX_VALUE;
        double ze_min = Double.MAX_VALUE;
        
        for (int k = 0, N = xePosEau.length; k < N; k++) {
            if (xePosEau[k] < xe_min) {
                xe_min = xePosEau[k];
            }
            if (zePosEau[k] < ze_min) {
                ze_min = zePosEau[k];
            }
        }
        
        // Top edge of the water zone, its center minus half its height.
        final double z_air = sonicSettingsATFM.getWaterZone().getCenterZ()
                - sonicSettingsATFM.getWaterZone().getSizeZ() / 2;
        final double d_air = sonicSettingsATFM.getWaterZone().getCenterZ()
                + sonicSettingsATFM.getWaterZone().getSizeZ() / 2 - ze_min;
        final double z_mat = limTest_z - z_air;
        final double ze = limTest_z + sonicSettingsATFM.getWaterZone().getSizeZ();
        
        // m_pente is z_mat, the corner depth below the water top, over d_air, the water bottom
        // minus the smallest element z. dist22 / (1 + m_pente) is the water share, so with m_pente
        // = 1 a 40 mm line splits into 20 mm of water and 20 mm of material.
        final double m_pente = z_mat / d_air;
        
        double dist22 =
                Math.sqrt((limTest_x - xe_min) * (limTest_x - xe_min) + (ze - ze_min)
                        * (ze - ze_min));
        final double d_airt = dist22 / (1 + m_pente);
        final double d_matt = dist22 - d_airt;
        
        // Each share is converted to µs with its own speed in mm/µs.
        dist22 =
                d_airt / (sonicSettingsATFM.getWaterZone().getSpeed() / 1000)
                + d_matt / (sonicSettingsATFM.getMaterialZone().getSpeed() / 1000);
        // Round trip minus the digitizing delay: 10 µs one way with retardNum 3 gives 17 µs, which
        // drops to 15 when the sampling depth is 15.
        double dix2 =
                (dist22 * 2 - this.retardNum);
        
        final double samplingDepth = sonicSettingsATFM.getSamplingDepth();
        if (dix2 > samplingDepth) {
            dix2 = samplingDepth;
        }
        
        return dix2;
    }
    
    private void setRetardReception(final ITimeslotBase timeSlot, final int salvoIdx) throws AppliException {
        final int nbReceiverActive = timeSlot.getReceptionActiveChannels().size();
        
        final double[] distDelay = new double[nbReceiverActive];
        
        double distMax = 0;
        double distMoy = 0;
        int nDist = 0;
        for (final Integer iVoieReception : timeSlot.getReceptionActiveChannels()) {
            final double dist = timeSlot.getReceptionDelay(iVoieReception.intValue());
            distDelay[nDist++] = dist;
            if (dist > distMax) {
                distMax = dist;
            }
            distMoy += dist;
        }
        
        distMoy /= nbReceiverActive;
        
        // Le retard est ajouté : on l'inverse avec un complément au maximum.
        nDist = 0;
        for (int iVoieReception = 0; iVoieReception < nbReceiverActive; iVoieReception++) {
            distDelay[nDist] = distMax - distDelay[nDist];
            
            nDist++;
        }
        
        nDist = 0;
        for (int iVoieReception = 0; iVoieReception < nbReceiverActive; iVoieReception++) {
            
            device.setRetardReception(salvoIdx, iVoieReception, distDelay[nDist]);
            
            nDist++;
        }
    }
    
    /**
     * Linear search on the capture id that returns the first match, or null when none matches; the
     * salvo argument plays no part because all gates share one array.
     */
    @Override
    public GateImplEx getGate(final int salvo, final int gateIdUM) {
        for (final GateImplEx gateImpl : gateAcquire) {
            if (gateImpl.getIdCapture() == gateIdUM) {
                return gateImpl;
            }
        }
        return null;
    }
    
    /**
     * A null coder leaves the coders untouched; otherwise inputs 1 to 3 go to coder indices 0 to
     * 2.
     */
    private void configureCoder(final ICoder coder) {
        if (coder == null) {
            return;
        }
        
        this.configureCoder(coder.getCoderInput(ECoderInput.INPUT_1), 0);
        this.configureCoder(coder.getCoderInput(ECoderInput.INPUT_2), 1);
        this.configureCoder(coder.getCoderInput(ECoderInput.INPUT_3), 2);
    }
    
    /**
     * Sets the mechanical mode, then forces the coefficient to -1 or +1 according to the inversion
     * flag.
     */
    private void configureCoder(final ICoderInput coderInput, final int codeurIdx) {
        int codeurModeMeca = 0;
        
        final ECoderTopDetectionMode mode = coderInput.getTopDetectionMode();
        if (mode == ECoderTopDetectionMode.CLOCK_AND_DIRECTION) {
            // CLOCK_AND_DIRECTION selects mechanical mode 1; every other detection mode selects 0.
            codeurModeMeca = 1;
        }
        
        device.setConfigurationCoder(codeurIdx, codeurModeMeca);
        
        // The array index is codeurIdx + 1, so inputs 1 to 3 use entries 1 to 3 of
        // getCodersTempsMeca.
        final Coder coderTemp = device.getCodersTempsMeca()[codeurIdx + 1];
        final double currentValue = coderTemp.getCurrentValue();
        final double offset = coderTemp.getOffset();
        final double coeffCoder = coderTemp.getCoeff();
        
        if (coderInput.isInverted()) {
            // Dans ce cas, je souhaite inverser : le coeff doit être négatif.
            // Si le coeff était positif, l'offset est recalculé à partir de la
            // valeur courante.
            
            coderTemp.setCoeff(-1);
            // The offset is recomputed only when the sign actually flips. The division and
            // multiplication by coeffCoder cancel up to rounding, so newOffset is 2 × current -
            // offset: current 10 with offset 4 gives 16. A NaN current value keeps the old offset.
            if (coeffCoder > 0) {
                final double deltaSavedOffset = currentValue - offset;
                final double deltaOffsetToApply = deltaSavedOffset / coeffCoder;
                final double deltaOffsetReal = deltaOffsetToApply * coeffCoder;
                final double newOffset = currentValue + deltaOffsetReal;
                if (!Double.isNaN(currentValue)) {
                    coderTemp.setOffset(newOffset);
                }
            }
        } else {
            // Dans ce cadre, je souhaite que le coder soit positif.
            coderTemp.setCoeff(1);
            // Same recomputation, for a flip from a negative coefficient to positive.
            if (coeffCoder < 0) {
                final double deltaSavedOffset = currentValue - offset;
                final double deltaOffsetToApply = deltaSavedOffset / coeffCoder;
                final double deltaOffsetReal = deltaOffsetToApply * coeffCoder;
                final double newOffset = currentValue + deltaOffsetReal;
                if (!Double.isNaN(currentValue)) {
                    coderTemp.setOffset(newOffset);
                }
            }
        }
    }
    
    /**
     * Builds one gain per device channel, indexed by the mapped capture channel, and writes it to
     * salvo 0. Channels that no calibration maps keep 0, and when two calibrations map to the same
     * channel the later one in the list wins.
     */
    public void configureAmplitudeBalancing(final List<ITransducerCalibration> listCalibration) throws AppliException {
        final double[] equalizationDigitalGain = new double[device.getNbVoies()];
        for (final ITransducerCalibration calibration : listCalibration) {
            for (final Integer iVoie : calibration.getActiveChannels()) {
                final double ampVoie = calibration.getBalancingGain(iVoie);
                final int iCaptureVoie = calibration.getChannelMapping(iVoie);
                equalizationDigitalGain[iCaptureVoie] = ampVoie;
            }
        }
        
        final int defaultSalvo = 0;
        device.setEqualizationDigitalGain(defaultSalvo, equalizationDigitalGain);
    }
    
    public void configureTrigger(final ITrigger trigger) throws AppliException {
        int idCoder = 0;
        
        acquiInfo.setAcquiTemps(true);
        
        // The coder cases fall through: input 3 increments idCoder three times and ends at divider
        // 3, input 2 ends at 2 and input 1 at 1. Time-driven types use divider 0 and leave the
        // acquisition marked as time-based.
        switch (trigger.getType()) {
        case CODER_INPUT_3:
            idCoder++;
        case CODER_INPUT_2:
            idCoder++;
        case CODER_INPUT_1:
            idCoder++;
            acquiInfo.setAcquiTemps(false);
            
            final double coderStep = trigger.getCoderStep();
            device.setCoderDiviseur(idCoder, coderStep);
            break;
        case TIMER:
            final double frequency = trigger.getTimerFrequency();
            device.setCoderDiviseur(0, frequency);
            break;
        case CONTINUE:
            // Période du trigger augmentée de 5 µs.
            final double period = 5 + device.getDureeTriggerMicroSec();
            // Same conversion as in configurePartialTrigger: a 45 µs trigger gives a 50 µs period,
            // that is 20,000 Hz.
            final double freqTimer = 1000000d / period;
            device.setCoderDiviseur(0, freqTimer);
            break;
        default:
            break;
        }
    }
    
    /**
     * Marks which coder drives acquisition and hands the flags to the acquire engine; without a
     * coder nothing is sent.
     */
    public void configureAcqui(final IFullSettingsData fullSettings) throws AppliException {
        if (fullSettings.getCoder() == null) {
            // 2D
            return;
        }
        
        // Four flags, of which inputs 1 to 3 use entries 0 to 2; the time-driven types leave all
        // four false.
        final boolean[] coderUsedForAcqui = new boolean[4];
        final int codeurID = 0;
        switch (fullSettings.getTrigger().getType()) {
        case CODER_INPUT_1:
            coderUsedForAcqui[codeurID] = true;
            break;
        case CODER_INPUT_2:
            coderUsedForAcqui[codeurID + 1] = true;
            break;
        case CODER_INPUT_3:
            coderUsedForAcqui[codeurID + 2] = true;
            break;
        case TIMER:
        case CONTINUE:
            break;
        default:
            throw new RuntimeException("Type trigger not implemented on Panther");
        }
        
        acquiInfo.setHasTrajSecondaire(false);
        
        platform.getAcquireEngineMediator().setCoderUsedForAcqui(coderUsedForAcqui);
    }
    
    @Override
    public AcquiInfo getAcquiInfo() {
        // Each call sets the five offsets and resolutions again.
        final int COUNT_MAX_CODEUR = 5;
        
        // Clearing first keeps both lists at exactly five entries however often this is called.
        acquiInfo.getAcquiOffsets().clear();
        acquiInfo.getCodeurResolution().clear();
        for (int iCodeur = 0; iCodeur < COUNT_MAX_CODEUR; iCodeur++) {
            acquiInfo.getAcquiOffsets().add(0d);
            acquiInfo.getCodeurResolution().add(1d);
        }
        
        return acquiInfo;
    }
    
    /**
     * Places the elements on a line centered at x = 0 and z = -water height, tilted by the
     * transducer tilt, and derives the pixel centers of both images from each zone's center and
     * pixel size.
     */
    private void computeProbeCoordinate(final IFullSettingsDataATFM sonicSettingsATFM, final TFMSettingsBase tfmSettings) {
        final int nbVoiesATFM =
                sonicSettingsATFM.getTransducerReception().getActiveChannels().size();
        
        // The tilt splits the pitch: 0.6 mm at 0° gives 0.6 mm in x and 0 in z, so every element
        // sits at z = -water height.
        final double raw_step_x = sonicSettingsATFM.getTransducerPitch()
                * Math.cos(Math.toRadians(sonicSettingsATFM.getTransducerTilt()));
        final double raw_step_z = sonicSettingsATFM.getTransducerPitch()
                * Math.sin(Math.toRadians(sonicSettingsATFM.getTransducerTilt()));
        
        final double[] xe;
        final double[] ze;
        xe = new double[nbVoiesATFM * 2];
        ze = new double[nbVoiesATFM * 2];
        
        // With 4 elements at 0.6 mm, x is -0.9, -0.3, 0.3 and 0.9.
        for (int index_xe = 0; index_xe < nbVoiesATFM; index_xe++) {
            xe[index_xe] =
                    process_coordinate(index_xe, 0,
                            nbVoiesATFM, raw_step_x);
            ze[index_xe] =
                    process_coordinate(index_xe, -sonicSettingsATFM.getWaterZone()
                            .getWaterHeight(), nbVoiesATFM, -raw_step_z);
        }
        
        // The second half repeats the first, so the receiver indices n to 2n-1 from the
        // contribution tables find the same elements.
        for (int index_xe = 0; index_xe < nbVoiesATFM; index_xe++) {
            xe[nbVoiesATFM + index_xe] = xe[index_xe];
            ze[nbVoiesATFM + index_xe] = ze[index_xe];
        }
        
        tfmSettings.getTfmParametresAdapt().setV_xe(xe);
        tfmSettings.getTfmParametresAdapt().setV_ze(ze);
        
        final double[] xp;
        xp = new double[this.infoATFM.ImageCouplantWidth];
        
        final double centerX = sonicSettingsATFM.getWaterZone().getCenterX();
        final double centerZ = sonicSettingsATFM.getWaterZone().getCenterZ();
        
        final double step_x = this.infoATFM.CouplantXPixelSizeMM;
        final double step_z = this.infoATFM.CouplantZPixelSizeMM;
        
        // Pixel centers are spread around the zone center in steps of the pixel size, the same way
        // process_coordinate spreads the elements.
        for (int index_xp = 0; index_xp < this.infoATFM.ImageCouplantWidth; index_xp++) {
            xp[index_xp] =
                    process_coordinate(index_xp, centerX, this.infoATFM.ImageCouplantWidth,
                            step_x);
        }
        tfmSettings.getTfmParametresCouplant().setV_xp(xp);
        
        final double[] zp;
        zp = new double[this.infoATFM.ImageCouplantHeight];
        
        for (int index_zp = 0; index_zp < this.infoATFM.ImageCouplantHeight; index_zp++) {
            zp[index_zp] =
                    process_coordinate(index_zp, centerZ, this.infoATFM.ImageCouplantHeight,
                            step_z);
        }
        tfmSettings.getTfmParametresCouplant().setV_zp(zp);
        
        final double[] xpMat;
        xpMat = new double[this.infoATFM.ImageMateriauWidth];
        
        final double centerXMat = sonicSettingsATFM.getMaterialZone().getCenterX();
        final double centerZMat = sonicSettingsATFM.getMaterialZone().getCenterZ();
        
        final double step_xMat = this.infoATFM.MateriauXPixelSizeMM;
        final double step_zMat = this.infoATFM.MateriauZPixelSizeMM;
        
        for (int index_xp = 0; index_xp < this.infoATFM.ImageMateriauWidth; index_xp++) {
            xpMat[index_xp] =
                    process_coordinate(index_xp, centerXMat, this.infoATFM.ImageMateriauWidth,
                            step_xMat);
        }
        
        tfmSettings.getTfmParametresMateriau().setV_xp(xpMat);
        
        final double[] zpMat;
        zpMat = new double[this.infoATFM.ImageMateriauHeight];
        
        for (int index_zp = 0; index_zp < this.infoATFM.ImageMateriauHeight; index_zp++) {
            zpMat[index_zp] =
                    process_coordinate(index_zp, centerZMat, this.infoATFM.ImageMateriauHeight,
                            step_zMat);
        }
        
        tfmSettings.getTfmParametresMateriau().setV_zp(zpMat);
    }
    
    /**
     * Centers nb_points on center_coordinate: index 0 of 4 points at step 0.5 around 10 gives 10 -
     * 1.5 × 0.5 = 9.25, and index 3 gives 10.75.
     */
    private static double process_coordinate(final int index, final double center_coordinate,
            final int nb_points, final double step) {
        return (center_coordinate + (index - (nb_points - 1.0) / 2.0) * step);
    }
    
    /**
     * Fills the coupling time-of-flight grid with one-way times in µs from each emitter to each
     * coupling pixel, and sets retardNum from the smallest of them.
     */
    private void fillCouplingTofGrid(final IFullSettingsDataATFM sonicSettingsATFM,
            final TFMSettingsBase tfmSettings) {
        
        final double[] v_TOFsSTA = tfmSettings.getTfmParametresCouplant().getV_tof();
        
        // Données calculées extraites du settings
        final double[] xp = tfmSettings.getTfmParametresCouplant().getV_xp();
        final double[] zp = tfmSettings.getTfmParametresCouplant().getV_zp();
        
        final double[] xe = tfmSettings.getTfmParametresAdapt().getV_xe();
        final double[] ze = tfmSettings.getTfmParametresAdapt().getV_ze();
        
        final double c = tfmSettings.getTfmParametresCouplant().getSpeed();
        
        // Half the grid count gives back the n emitters, so only the first n element coordinates
        // are read.
        final int channelCountTx = (int) (tfmSettings.getTfmParametresCouplant().getGrids() / 2);
        final int l_width = this.infoATFM.ImageCouplantWidth;
        final int l_height = this.infoATFM.ImageCouplantHeight;
        
        // Times are kept per emitter so the second pass can copy them.
        final double[][][] tofAmat = new double[channelCountTx][l_height][l_width];
        
        // Temps de vol minimal et maximal.
        double tofMin = Double.MAX_VALUE;
        double tofMax = 0;
        
        int computeIndex = 0;
        int emitIndex;
        
        // Values are written emitter by emitter, row by row, column by column, so entry (e ×
        // height + row) × width + col holds emitter e.
        for (emitIndex = 0; emitIndex < channelCountTx; emitIndex++) {
            for (int iRow = 0; iRow < l_height; iRow++) {
                final double[] tofATFMNum_Row = tofAmat[emitIndex][iRow];
                
                for (int index_xp = 0; index_xp < l_width; index_xp++) {
                    // Distance in mm over speed in mm/µs gives µs: 30 mm at 1.5 mm/µs is 20 µs.
                    final double tofATFMNum =
                            Math.sqrt((xp[index_xp] - xe[emitIndex]) * (xp[index_xp] - xe[emitIndex])
                                    + (zp[iRow] - ze[emitIndex]) * (zp[iRow] - ze[emitIndex])) / c;
                    
                    if (tofATFMNum < tofMin) {
                        tofMin = tofATFMNum;
                    }
                    
                    if (tofATFMNum > tofMax) {
                        tofMax = tofATFMNum;
                    }
                    
                    tofATFMNum_Row[index_xp] = tofATFMNum;
                    v_TOFsSTA[computeIndex++] = tofATFMNum_Row[index_xp];
                    
                }
            }
        }
        
        System.out.println("MaxTime = " + tofMax);
        
        // Deuxième série. Là où elles sont prises en réception.
        for (emitIndex = 0; emitIndex < channelCountTx; emitIndex++) {
            // The second block repeats the first in the same order, because the receivers use the
            // same elements and coupling paths as the emitters.
            for (int iRow = 0; iRow < l_height; iRow++) {
                final double[] tofATFMNum_Row = tofAmat[emitIndex][iRow];
                
                for (int index_xp = 0; index_xp < l_width; index_xp++) {
                    v_TOFsSTA[computeIndex++] = tofATFMNum_Row[index_xp];
                    
                }
            }
        }
        
        // Retard de numérisation juste avant le plus petit temps de vol
        this.retardNum = tofMin - 0.1;
    }
    
    /**
     * Scales the gaps between raw points, not the point count: ratio 2 on 11 raw points gives
     * (int)(2 × 10) + 1 = 21 pixels, and a ratio of 1 keeps the count.
     */
    private static int computeLengthWithRatio(final double averageRatio, final double rawWidth) {
        return (int) (averageRatio * (rawWidth - 1)) + 1;
        
    }
    
    /**
     * Raw point counts round size / raw step up, so 50 mm at 0.5 mm gives 100 and 50.2 mm gives
     * 101. Interpolated counts come from computeLengthWithRatio, and the pixel size is zone size
     * over pixel count: 50 / 100 = 0.5 mm.
     */
    private void computeInfoATFM(final IFullSettingsDataATFM sonicSettingsATFM) {
        final int rawWidthCoupling =
                (int) Math.ceil(sonicSettingsATFM.getWaterZone().getSizeX()
                        / sonicSettingsATFM.getWaterZone().getRawStepX());
        final int rawHeightCoupling =
                (int) Math.ceil(sonicSettingsATFM.getWaterZone().getSizeZ()
                        / sonicSettingsATFM.getWaterZone().getRawStepZ());
        
        final int rawWidthMat =
                (int) Math.ceil(sonicSettingsATFM.getMaterialZone().getSizeX()
                        / sonicSettingsATFM.getMaterialZone().getRawStepX());
        final int rawHeightMat =
                (int) Math.ceil(sonicSettingsATFM.getMaterialZone().getSizeZ()
                        / sonicSettingsATFM.getMaterialZone().getRawStepZ());
        
        this.infoATFM.ImageCouplantWidth =
                computeLengthWithRatio(sonicSettingsATFM.getWaterZone().getInterpolationX(),
                        rawWidthCoupling);
        this.infoATFM.ImageCouplantHeight =
                computeLengthWithRatio(sonicSettingsATFM.getWaterZone().getInterpolationZ(),
                        rawHeightCoupling);
        
        this.infoATFM.ImageMateriauWidth =
                computeLengthWithRatio(sonicSettingsATFM.getMaterialZone().getInterpolationX(),
                        rawWidthMat);
        this.infoATFM.ImageMateriauHeight =
                computeLengthWithRatio(sonicSettingsATFM.getMaterialZone().getInterpolationZ(),
                        rawHeightMat);
        
        // Taille des pixels des images
        this.infoATFM.CouplantXPixelSizeMM =
                sonicSettingsATFM.getWaterZone().getSizeX() / this.infoATFM.ImageCouplantWidth;
        this.infoATFM.CouplantZPixelSizeMM =
                sonicSettingsATFM.getWaterZone().getSizeZ() / this.infoATFM.ImageCouplantHeight;
        
        this.infoATFM.MateriauXPixelSizeMM =
                sonicSettingsATFM.getMaterialZone().getSizeX() / this.infoATFM.ImageMateriauWidth;
        this.infoATFM.MateriauZPixelSizeMM =
                sonicSettingsATFM.getMaterialZone().getSizeZ() / this.infoATFM.ImageMateriauHeight;
    }
    
    /**
     * Returns what configure last received, not the zone-overwritten wrapper it builds.
     */
    @Override
    public IFullSettingsData getCurrentSettings() {
        return currentSettings;
    }

    /**
     * Always 1, matching the single salvo, index 0, that configure builds.
     */
    @Override
    public int getSalvoCount() {
        return 1;
    }
    
}
